/*
 * Lists the saved sales drafts for one sales type and lets the user delete or reopen them.
 * onCreate picks the van or shop basket and draft tables from the sales-type argument and opens
 * the database. onCreateView then builds one summary per draft id, with its dates and summed line
 * totals, into the list behind the adapter. A row action arrives in onDraftAction, which records
 * the draft id, position and list size in fields; the delete path goes through a confirmation
 * dialog whose listener calls deleteDraft, and the open path copies the draft's non-FOC rows into
 * the basket table and starts the product list screen.
 */
package com.dravedex.sfa1.Sales;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.DialogFactory;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;

import java.util.ArrayList;
import java.util.List;

public class SalesDraftFragment extends Fragment implements SalesDraftAdapter.SalesDraftActionListener {

    /**
     * Passes the sales type through the fragment arguments under SALES_TYPE_KEY, where onCreate
     * reads it back to choose the tables.
     */
    public static SalesDraftFragment newInstance(String salesType) {
        SalesDraftFragment fragment = new SalesDraftFragment();
        Bundle args = new Bundle();
        args.putString(SalesDraftFragment.SALES_TYPE_KEY, salesType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Log tag used when the host does not implement the scroll callback.
     */
    public static String TAG = "X";

    public static String SALES_TYPE_KEY = "SalesType";

    SalesDraftAdapter adapter;
    private RecyclerView recyclerView;
    private TextView noDraftText;
    private View rootView;

    Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private AmountFormatter formatter;

    /**
     * Refilled in place by onCreateView and shortened by deleteDraft, so the list object handed to
     * SalesDraftAdapter is the one that holds the drafts.
     */
    private List<DraftSummary> drafts = new ArrayList<>();

    /**
     * These three stay empty strings when the fragment has no arguments; otherwise onCreate sets
     * salesType and both table names.
     */
    private String salesType = "";
    private String basketTable = "";
    private String draftTable = "";
    /**
     * uniqueId and the two ints below hold the draft id, position and list size of the last row
     * action; onDraftAction writes them, and deleteDraft and copyDraftToBasket read them later.
     */
    private String uniqueId = "";

    private int draftPosition = 0;
    private int itemCount;

    /**
     * Holds the host activity, cast in onAttach when the host implements SalesDraftScrollCallback;
     * it is left null otherwise and cleared in onDestroyView.
     */
    SalesDraftScrollCallback scrollCallback;

    public interface SalesDraftScrollCallback{
        void onScrolled(int dx);
    }

    /**
     * Deletes every row whose unique_id matches the one stored by onDraftAction, because one draft
     * spans several rows, then drops that draft's summary from the list.
     */
    final void deleteDraft(){
        database.delete(draftTable, "unique_id=?",
                new String[]{uniqueId});

        drafts.remove(draftPosition);
        adapter.notifyItemRemoved(draftPosition);
        // itemCount is the list size before the removal, so the range starting at the deleted
        // position covers every row that moved up: with 5 drafts and position 1 the call is (1,
        // 5).
        adapter.notifyItemRangeChanged(draftPosition, itemCount);

        // Once the last draft is gone, the placeholder text is shown in place of the list.
        if(isDraftListEmpty()){
            noDraftText.setVisibility(View.VISIBLE);
        } else {
            noDraftText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the recorded draft into the basket table with one insert per draft row where isFOC =
     * 0, so FOC rows are left behind; a draft with no such rows inserts nothing.
     */
    private void copyDraftToBasket(){
        String loadDraftQuery = "SELECT * FROM " + draftTable + " WHERE unique_id = ? AND isFOC = 0";
        // Taken once before the loop, so every inserted row gets the same creation timestamp.
        String mobile_create_date = new AmountFormatter(getActivity()).currentTimestamp();
        Cursor draftCursor = database.rawQuery(loadDraftQuery, new String[]{String.valueOf(uniqueId)});
        if (draftCursor.moveToFirst()) {
            while (!draftCursor.isAfterLast()) {
                ContentValues basketValues = new ContentValues();
                // Columns are renamed from the draft layout to the basket layout, visitid comes
                // from SalesOrderState rather than from the draft, and both discounts are reset to
                // 0.0.
                basketValues.put("visitid", SalesOrderState.getInstance().getWarehouseId());
                basketValues.put("custid", draftCursor.getInt(draftCursor.getColumnIndex("customerid")));
                basketValues.put("puomid", draftCursor.getInt(draftCursor.getColumnIndex("puomid")));
                basketValues.put("productid", draftCursor.getInt(draftCursor.getColumnIndex("productid")));
                basketValues.put("taxable", draftCursor.getInt(draftCursor.getColumnIndex("isTaxable")));
                basketValues.put("qty", draftCursor.getInt(draftCursor.getColumnIndex("quantity")));
                basketValues.put("order_qty_uom", draftCursor.getString(draftCursor.getColumnIndex("quantity_uom")));
                basketValues.put("foc_qty_uom", draftCursor.getString(draftCursor.getColumnIndex("foc_quantity_uom")));
                basketValues.put("uprice", draftCursor.getString(draftCursor.getColumnIndex("price")));
                basketValues.put("foc", draftCursor.getString(draftCursor.getColumnIndex("isFOC")));
                basketValues.put("subtotal", draftCursor.getString(draftCursor.getColumnIndex("subtotal")));
                basketValues.put("discount", 0.0);
                basketValues.put("cdiscount", 0.0);
                basketValues.put("tax", draftCursor.getString(draftCursor.getColumnIndex("tax_amount")));
                basketValues.put("linetotal", draftCursor.getString(draftCursor.getColumnIndex("linetotal")));
                basketValues.put("isManualfoc", draftCursor.getString(draftCursor.getColumnIndex("isManualFOC")));
                basketValues.put("mobilecreatedte", mobile_create_date);
                database.insert(basketTable, null, basketValues);
                draftCursor.moveToNext();
            }
        }

        if (!draftCursor.isClosed()) {
            draftCursor.close();
        }
    }

    /**
     * Builds the delete confirmation from string resources and hands both listeners to
     * DialogFactory: DeleteDraftClickListener performs the delete and CancelDeleteClickListener
     * redraws the list.
     */
    final void confirmDeleteDraft(){
        DialogInterface.OnClickListener deleteListener = new DeleteDraftClickListener(this);
        DialogInterface.OnClickListener cancelListener = new CancelDeleteClickListener(this);
        String confirmDeleteTitle = getResources().getString(R.string.title_confirm_delete_draft);
        String confirmDeleteMessage = getResources().getString(R.string.msg_confirm);
        String cancelText = getResources().getString(R.string.cancel);
        new DialogFactory(context)
                .createDialog(confirmDeleteTitle, null,
                        confirmDeleteMessage, cancelText, "",
                        false, deleteListener, cancelListener, null).show();
    }

    /**
     * Decides whether onCreateView and deleteDraft show the no-drafts text.
     */
    private Boolean isDraftListEmpty(){
        return drafts.size() <= 0;
    }

    /**
     * Builds one summary per draft id in two passes: first the distinct unique_id values whose
     * customerid matches SalesOrderState.getDistanceLimit(), ordered by last_edit_date descending,
     * then all rows of each of those ids.
     */
    private List<DraftSummary> loadDrafts(){
        List<DraftSummary> draftSummaries = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();
        String uniqueIdQuery = "SELECT unique_id FROM " + draftTable + " WHERE customerid = " +
                SalesOrderState.getInstance().getDistanceLimit() +
                " GROUP BY unique_id ORDER BY last_edit_date DESC";
        Cursor uniqueIdCursor = database.rawQuery(uniqueIdQuery, null);
        while (uniqueIdCursor.moveToNext()) {
            uniqueIds.add(uniqueIdCursor.getString(uniqueIdCursor.getColumnIndex("unique_id")));
        }
        if (!uniqueIdCursor.isClosed()) {
            uniqueIdCursor.close();
        }

        for(String id: uniqueIds){
            DraftSummary draft = new DraftSummary();
            Double price = 0.0;
            String loadDraftQuery = "SELECT * FROM " + draftTable + " WHERE unique_id = ?";
            Cursor draftCursor = database.rawQuery(loadDraftQuery, new String[]{String.valueOf(id)});
            if(draftCursor.moveToFirst()){
                // create_date and last_edit_date are read from the first row of the draft only.
                String draftDate = draftCursor.getString(draftCursor.getColumnIndex("create_date"));
                String lastModified = draftCursor.getString(draftCursor.getColumnIndex("last_edit_date"));
                while(!draftCursor.isAfterLast()){
                    // All rows are summed, FOC rows included, unlike copyDraftToBasket: line
                    // totals 10.0 and 2.5 give 12.5, which is passed to formatDecimalString as
                    // "12.5".
                    Double d = draftCursor.getDouble(draftCursor.getColumnIndex("linetotal"));
                    price = price + d;
                    draftCursor.moveToNext();
                }

                if (!draftCursor.isClosed()) {
                    draftCursor.close();
                }

                draft.uniqueId = id;
                draft.createDate = draftDate;
                draft.lastEditDate = lastModified;
                draft.total = formatter.formatDecimalString(String.valueOf(price));

                // An id whose query returns no rows gets no summary.
                draftSummaries.add(draft);
            }
        }

        return draftSummaries;
    }

    /**
     * A swipe in either horizontal direction triggers SwipeToDeleteCallback; the drag directions
     * are 0, so no row can be dragged.
     */
    private void attachSwipeToDelete() {
        ItemTouchHelper.SimpleCallback simpleCallback = new SwipeToDeleteCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the host reference once the view is torn down.
        scrollCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_sales_draft, container, false);
        this.noDraftText = (TextView) rootView.findViewById(R.id.text_no_draft);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_sales_draft);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.adapter = new SalesDraftAdapter(context, drafts, this);
        recyclerView.setAdapter(adapter);
        attachSwipeToDelete();

        // The list is cleared before reloading, so recreating the view does not append a second
        // copy of the drafts held in the field.
        drafts.clear();
        drafts.addAll(loadDrafts());
        adapter.notifyDataSetChanged();

        if(isDraftListEmpty()){
            noDraftText.setVisibility(View.VISIBLE);
        } else {
            noDraftText.setVisibility(View.GONE);
        }

        recyclerView.addOnScrollListener(new FocPromoScrollListener(this));

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback is only logged, not rejected, and the
        // fragment still attaches.
        if (context instanceof SalesDraftScrollCallback) {
            this.scrollCallback = (SalesDraftScrollCallback) context;
        } else {
            Log.e(TAG, context.toString() + " must implement SalesDraftScrollCallBack");
        }
    }

    @Override
    public void onDraftAction(String draft_unique_id, int draft_position, int draft_count, Boolean isDelete) {

        // These are stored before branching because both paths read them later, and the delete
        // path reads them only after the user confirms.
        this.uniqueId = draft_unique_id;
        this.draftPosition = draft_position;
        this.itemCount = draft_count;

        if(isDelete){
            confirmDeleteDraft();
        } else {
            // The basket is filled before the activity starts, so the draft's lines are already in
            // basketTable when the product list opens.
            copyDraftToBasket();
            Intent intent = new Intent(context, ActivitySalesProductList.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing ActivitySalesProductList in the task:
            // the screens above it are closed and this intent is delivered to it instead of
            // creating a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("sales_type", salesType);
            bundle.putString("draft__unique_id", uniqueId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // The context, database and formatter are set here, before onCreateView and the draft
        // actions use them.
        context = getActivity();
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.openDatabase(context);
        formatter = new AmountFormatter(context);

        if (getArguments() != null) {
            salesType = getArguments().getString(SALES_TYPE_KEY);

            // "vansales" in any letter case selects the van tables; every other value selects the
            // shop tables.
            if (salesType.equalsIgnoreCase("vansales")) {
                basketTable = "vanshopbasket";
                draftTable = "vanshopbasketdraft";
            } else {
                basketTable = "shopbasket";
                draftTable = "shopbasketdraft";
            }
        }
        super.onCreate(savedInstanceState);
    }
}
