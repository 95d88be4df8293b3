/*
 * Lists the invoices whose custid matches SalesOrderState's getDistanceLimit() value, with filters
 * by date range and by invoice-number search, and lets the user re-order from one. onCreate reads
 * the sales type from its arguments and picks the invoice and basket tables. onCreateView builds
 * the list and loads it through loadInvoices. filterInvoices narrows allInvoices into
 * filteredInvoices, the list the adapter shows. Choosing an invoice copies its non-FOC lines into
 * the basket table, refreshes per-product quantities and opens the product list activity.
 */
package com.dravedex.sfa1.Sales;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SalesInvoiceFragment extends android.support.v4.app.Fragment implements SalesInvoiceAdapter.SalesInvoiceActionListener {

    /**
     * Implemented by the host activity; onAttach stores it and onDestroyView clears it.
     */
    public interface SalesInvoiceScrollCallback {
        void onInvoiceScrolled(int recyclerDy);
    }

    public static String TAG = "ga";
    /**
     * Argument-bundle key under which newInstance stores the sales type and onCreate reads it
     * back.
     */
    public static String SALES_TYPE_KEY = "SalesType";

    /**
     * Null when the host does not implement the interface, and again after onDestroyView.
     */
    SalesInvoiceScrollCallback callback;

    /**
     * Set in onCreate from getContext(); used for the database helper, the formatter, the adapter
     * and the date dialogs.
     */
    Context context;

    private View rootView;
    private RecyclerView recyclerView;
    private TextView noInvoiceText;
    private SalesInvoiceAdapter invoiceAdapter;

    /**
     * These stay empty until onCreate(Bundle) reads the sales type: "vansales" in any case selects
     * winvoice and vanshopbasket, and every other value selects invoice and shopbasket.
     */
    private String salesType = "";
    private String invoiceTable = "";
    private String basketTable = "";

    private SearchView searchView;
    MenuItem searchMenuItem;
    /**
     * Holds the no-invoice or no-order text chosen in onCreate; it keeps its empty initial value
     * when there are no arguments.
     */
    private String noInvoiceMessage = "";

    /**
     * Opened once in onCreate through dbHelper.openDatabase and shared by every query and basket
     * write in this fragment.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    /**
     * Every invoice from the last load; filterInvoices and refreshInvoiceList rebuild
     * filteredInvoices from it.
     */
    private List<SalesInvoice> allInvoices = new ArrayList<>();
    private List<SalesInvoice> filteredInvoices = new ArrayList<>();   // filtered items (view)

    private AppCompatImageButton filterStartButton, filterEndButton, clearButton;
    EditText startDateEdit, endDateEdit;

    /**
     * The pickers treat a day of 0 as no date chosen; months go straight to Calendar and
     * DatePickerDialog, which count them from 0.
     */
    int filterStartYear = 0;
    int filterStartMonth = 0;
    int filterStartDay = 0;

    int filterEndYear = 0;
    int filterEndMonth = 0;
    int filterEndDay = 0;

    private DatePickerDialog.OnDateSetListener endDateListener = new StartDateSetListener(this);
    private DatePickerDialog.OnDateSetListener startDateListener = new EndDateSetListener(this);

    // refresh calendar view - for older devices
    private void refreshCalendarView(CalendarView calendarView) {

        // Jumps the calendar to its maximum date and back to the original one, without animation
        // but centred, so the view redraws on the dialog's date.
        long date = calendarView.getDate();
        calendarView.setDate(calendarView.getMaxDate(), false, true);
        calendarView.setDate(date, false, true);

    }

    public static SalesInvoiceFragment newInstance(String salesType) {

        // The sales type travels in the argument bundle under SALES_TYPE_KEY and is read back in
        // onCreate(Bundle).
        SalesInvoiceFragment fragment = new SalesInvoiceFragment();

        Bundle args = new Bundle();
        args.putString(SALES_TYPE_KEY, salesType);
        fragment.setArguments(args);

        return fragment;

    }

    // copy the non-foc lines of an invoice into the basket table
    private void copyInvoiceToBasket(String invoiceno) {

        // The detail table has to match the header table chosen in onCreate(Bundle): winvoicedetails for
        // van sales, invoicedetails otherwise.
        String invoiceDetailTable;
        // check the salestype and set table to be use
        if (salesType.equalsIgnoreCase("vansales")) {
            invoiceDetailTable = "winvoicedetails";
        } else {
            invoiceDetailTable = "invoicedetails";
        }

        // Only rows with foc = 0 are read, so FOC lines are not copied; the joins add each line's
        // product id and the product's taxable flag.
        String selectQuery = "SELECT ID.puomid, ID.qty, ID.foc, ID.isManualfoc, ID.uprice, ID.subtotal, ID.tax, PU.productid, P.taxable " +
                " FROM " + invoiceDetailTable + " ID " +
                " JOIN puom PU ON ID.puomid = PU.puomid " +
                " JOIN product P ON P.productid = PU.productid" +
                " WHERE ID.invoiceno = ? AND foc = " + 0;
        final Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(invoiceno)});

        AmountFormatter formatter = new AmountFormatter(context);
        // One timestamp is taken before the loop, so every copied line gets the same
        // mobilecreatedte.
        String mobiletime = formatter.currentTimestamp();

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                int puomid = cursor.getInt(cursor.getColumnIndex("puomid"));
                // The taxable amount starts as the line subtotal and becomes 0.00 when the taxable
                // flag parses false; for example, subtotal 12.50 on a non-taxable product is
                // stored with taxable 0.00.
                String taxable = cursor.getString(cursor.getColumnIndex("subtotal"));
                boolean isTaxable = formatter.parseBoolean(cursor.getString(cursor.getColumnIndex("taxable")));

                if (!isTaxable) {
                    taxable = "0.00";
                }

                ContentValues values = new ContentValues();
                // visitid and custid come from getWarehouseId() and getDistanceLimit(), the same
                // pair updateProductQuantities matches on and loadInvoices uses for custid.
                values.put("visitid", SalesOrderState.getInstance().getWarehouseId());
                values.put("custid", SalesOrderState.getInstance().getDistanceLimit());
                values.put("puomid", puomid);
                values.put("productid", cursor.getInt(cursor.getColumnIndex("productid")));
                values.put("taxable", taxable);
                values.put("qty", cursor.getInt(cursor.getColumnIndex("qty")));
                values.put("uprice", cursor.getString(cursor.getColumnIndex("uprice")));
                values.put("foc", cursor.getString(cursor.getColumnIndex("foc")));
                values.put("subtotal", cursor.getString(cursor.getColumnIndex("subtotal")));
                // Both discounts are zeroed and linetotal is set to subtotal, so the copied line
                // carries no discount over from the invoice.
                values.put("discount", 0.00);
                values.put("cdiscount", 0.00);
                values.put("tax", cursor.getString(cursor.getColumnIndex("tax")));
                values.put("linetotal", cursor.getString(cursor.getColumnIndex("subtotal")));
                values.put("isManualfoc", cursor.getString(cursor.getColumnIndex("isManualfoc")));
                values.put("mobilecreatedte", mobiletime);

                // Each invoice line is written as a new row in vanshopbasket or shopbasket,
                // whichever onCreate chose.
                database.insert(basketTable, null, values);

                // refresh order and foc quantities
                updateProductQuantities(puomid);

                // updateProductQuantities runs after each insert for that line's puomid, so a
                // product on several lines is updated once per line.
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    // filter invoice items on input
    final void filterInvoices(String searchText) {

        // The list is cleared and refilled in place; the match is a case-insensitive substring of
        // the invoice number only, so "0012" matches "INV-00123", and an empty search restores
        // every loaded invoice.
        filteredInvoices.clear();
        if (searchText.isEmpty()) {
                filteredInvoices.addAll(this.allInvoices);
        } else {
            for (SalesInvoice invoice : allInvoices) {
                if (invoice.invoiceNumber.toLowerCase().contains(searchText.toLowerCase())) {
                    filteredInvoices.add(invoice);
                }
            }
        }
        invoiceAdapter.notifyDataSetChanged();

    }

    // update the order quantity and foc quantity
    private void updateProductQuantities(int puomid){

        // get product quantities based on puomid
        ContentValues quantities = dbHelper.buildOrderValues(puomid, salesType);
        // Reads order, foc and productid from what buildOrderValues returns; an empty result
        // leaves the basket untouched.
        if (quantities.size() != 0) {

            ContentValues values = new ContentValues();
            values.put("order_qty_uom", quantities.getAsString("order"));
            values.put("foc_qty_uom", quantities.getAsString("foc"));

            // The update covers every basket row for that product under the current custid and
            // visitid, not only the row just inserted.
            database.update(basketTable, values,
                    "productid = ? AND custid = ? AND visitid = ?",
                    new String[]{quantities.getAsString("productid"), String.valueOf(SalesOrderState.getInstance().getDistanceLimit()),
                            String.valueOf(SalesOrderState.getInstance().getWarehouseId())});
        }

    }

    // show dates
    final void showStartDatePicker(){

        // default date is based on current date if no start and end date is selected.
        int year, month, day;
        final Calendar calendar = Calendar.getInstance();
        // Despite the comment above, the start picker opens on the chosen end date when there is
        // one, and on today only otherwise.
        if(filterEndDay > 0){
            year = filterEndYear;
            month = filterEndMonth;
            day = filterEndDay;
        } else {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog startDateDialog = new DatePickerDialog(context, startDateListener, year, month, day);

        // Once a start date exists, the dialog blocks days before it, so a new start can only be
        // the same day or later.
        if(filterStartDay > 0) {
            // set minimum date as start date
            calendar.set(filterStartYear, filterStartMonth, filterStartDay);
            startDateDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }

        // refresh calendar view for devices below version lollipop
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            refreshCalendarView(startDateDialog.getDatePicker().getCalendarView());
        }

        // display calendar view instead of spinners
        startDateDialog.getDatePicker().setCalendarViewShown(true);
        startDateDialog.getDatePicker().setSpinnersShown(false);
        startDateDialog.show();

    }

    // show dates
    final void showEndDatePicker(){

        // default date is based on current date if no start and end date is selected.
        int year, month, day;
        final Calendar calendar = Calendar.getInstance();
        // The end picker opens on the chosen start date when there is one, otherwise on today.
        if(filterStartDay > 0){
            year = filterStartYear;
            month = filterStartMonth;
            day = filterStartDay;
        } else {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog endDateDialog = new DatePickerDialog(context, endDateListener, year, month, day);

        // Once an end date exists, the dialog blocks days after it.
        if(filterEndDay > 0) {
            // set maximum date as end date
            calendar.set(filterEndYear, filterEndMonth, filterEndDay);
            endDateDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }

        // display calendar view instead of spinners
        endDateDialog.getDatePicker().setCalendarViewShown(true);
        endDateDialog.getDatePicker().setSpinnersShown(false);
        endDateDialog.show();

    }

    // check if invoice list is empty
    private Boolean isInvoiceListEmpty() {
        // Checks allInvoices, not the filtered list, so a search with no hits does not count as
        // empty.
        return (this.allInvoices.size() > 0 ? false : true);
    }

    // get invoices from database for invoices recyclerview
    private List<SalesInvoice> loadInvoices() {

        List<SalesInvoice> invoiceItems = new ArrayList<SalesInvoice>();

        String startDate = "";
        String endDate = "";
        String filterInvoice = "";
        String[] selectionArgs = null;

        // apply date filter only when a start date is set
        if(!startDateEdit.getText().toString().isEmpty()) {

            // A start text S with an empty end gives the range S 00:00:00 to S 23:59:59, a single
            // day; an end date with no start date applies no filter.
            startDate = startDateEdit.getText() + " 00:00:00";

            if(!endDateEdit.getText().toString().isEmpty()) {
                endDate = endDateEdit.getText() + " 23:59:59";
            } else {
                endDate = startDateEdit.getText() + " 23:59:59";
            }

            // The two bounds are bound as selection arguments, while custid is concatenated into
            // the query text.
            filterInvoice = "invoicedte >= ? AND invoicedte <= ?";
            selectionArgs = new String[]{startDate, endDate};
        }

        String selectQuery;
        // Only the invoice table joins documentstatus for a status description; for any other
        // table the status comes from collectionno further down.
        if (invoiceTable.equalsIgnoreCase("invoice")) {

            if (startDateEdit.getText().toString().isEmpty()) {
                selectQuery = "SELECT IT.invoiceno, IT.invoicedte, IT.batchid, DS.description AS status_description FROM " + invoiceTable + " IT " +
                        " JOIN documentstatus DS ON DS.documentstatusid = IT.documentstatusid " +
                        " WHERE custid = " + SalesOrderState.getInstance().getDistanceLimit() + " ORDER BY invoicedte DESC";
            } else {
                selectQuery = "SELECT IT.invoiceno, IT.invoicedte, IT.batchid, DS.description AS status_description FROM " + invoiceTable + " IT " +
                        " JOIN documentstatus DS ON DS.documentstatusid = IT.documentstatusid " +
                        " WHERE custid = " + SalesOrderState.getInstance().getDistanceLimit() + " AND " + filterInvoice + " ORDER BY invoicedte DESC";
            }

        } else {

            if (startDateEdit.getText().toString().isEmpty()) {
                selectQuery = "SELECT invoiceno, invoicedte, batchid, collectionno FROM " + invoiceTable +
                        " WHERE custid = " + SalesOrderState.getInstance().getDistanceLimit() + " ORDER BY invoicedte DESC";
            } else {
                selectQuery = "SELECT invoiceno, invoicedte, batchid, collectionno FROM " + invoiceTable +
                        " WHERE custid = " + SalesOrderState.getInstance().getDistanceLimit() + " AND " + filterInvoice + " ORDER BY invoicedte DESC";
            }

        }

        // execute raw query
        final Cursor cursor = database.rawQuery(selectQuery, selectionArgs);

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                String invoiceNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
                String invoiceDate = cursor.getString(cursor.getColumnIndex("invoicedte"));
                String batchId = cursor.getString(cursor.getColumnIndex("batchid"));
                // An invoice counts as synced once its batchid is not null.
                Boolean synced = false;
                if (batchId != null){
                    synced = true;
                }

                String status;
                if (invoiceTable.equalsIgnoreCase("invoice")) {
                    status = cursor.getString(cursor.getColumnIndex("status_description"));
                } else {
                    // A null or empty collectionno shows as not collected; any other value shows
                    // as collected.
                    String collected = cursor.getString(cursor.getColumnIndex("collectionno"));
                    status = (collected == null || collected.isEmpty() ? getString(R.string.title_status_not_collected) : getString(R.string.title_status_collected));
                }

                SalesInvoice item = new SalesInvoice();
                item.invoiceNumber = invoiceNo;
                item.invoiceDate = invoiceDate;
                item.status = status;
                item.synced = synced;

                invoiceItems.add(item);

                cursor.moveToNext();
            }

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return invoiceItems;
    }

    /**
     * Reloads from the database and drops any search filter, so every loaded invoice is shown
     * again.
     */
    final void refreshInvoiceList() {
        allInvoices.clear();
        filteredInvoices.clear();
        allInvoices.addAll(loadInvoices());
        filteredInvoices.addAll(allInvoices);
        invoiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callback = null; // reset callback
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sales_invoice, container, false);

        this.noInvoiceText = (TextView) rootView.findViewById(R.id.text_no_invoice);
        // noInvoiceMessage is set in onCreate(Bundle), which has to run before this.
        noInvoiceText.setText(noInvoiceMessage);

        // The date filter fields are found here and must exist before refreshInvoiceList below,
        // because loadInvoices reads their text.
        filterStartButton = (AppCompatImageButton) rootView.findViewById(R.id.button_filter_start_date);
        filterEndButton = (AppCompatImageButton) rootView.findViewById(R.id.button_filter_end_date);
        clearButton = (AppCompatImageButton) rootView.findViewById(R.id.button_clear);
        startDateEdit = (EditText) rootView.findViewById(R.id.edit_text_filter_start_date);
        endDateEdit = (EditText) rootView.findViewById(R.id.edit_text_filter_end_date);

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_sales_invoice);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        invoiceAdapter = new SalesInvoiceAdapter(context, this.filteredInvoices, this);
        // The adapter shares filteredInvoices, so in-place changes show up after notifyDataSetChanged().
        recyclerView.setAdapter(invoiceAdapter);

        /* load invoices */
        refreshInvoiceList();

        // Decided from allInvoices right after the first load.
        if (isInvoiceListEmpty()) {
            noInvoiceText.setVisibility(View.VISIBLE);
        } else {
            noInvoiceText.setVisibility(View.GONE);
        }

        // scroll listener callback
        recyclerView.addOnScrollListener(new ProductScrollListener(this));

        // click events for start date filter, end date filter and clear filter
        filterStartButton.setOnClickListener(new ActionClickListener(this));
        filterEndButton.setOnClickListener(new ApplyFilterClickListener(this));
        clearButton.setOnClickListener(new ClearFilterClickListener(this));

        return rootView;
    }

    /**
     * The invoice is found by invoiceno; the copy runs on this thread and completes before the
     * product list activity starts.
     */
    @Override
    public void onInvoiceAction(int position, String invoiceno) {

        // copy the invoice to basket table
        copyInvoiceToBasket(invoiceno);

        // The sales type goes on under the extra key "sales_type", a different key from
        // SALES_TYPE_KEY.
        Intent intent = new Intent(context, ActivitySalesProductList.class);
        intent.putExtra("sales_type", this.salesType);
        startActivity(intent);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof SalesInvoiceScrollCallback) {
            // Instantiate the callback so we can send events to the host
            this.callback = (SalesInvoiceScrollCallback) context;
        } else {
            // The host Activity does not implement the callback interface, log an error
            Log.e(TAG, context.toString() + " must implement SalesInvoiceScrollCallBack");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.options_search_bar, menu);

        // show search menu item
        searchMenuItem = menu.findItem(R.id.toolbar_search);
        searchMenuItem.setVisible(true);

        // draft and invoice menu items
        final MenuItem backMenuItem = menu.findItem(R.id.actionbar_sales_draft);
        final MenuItem invoiceMenuItem = menu.findItem(R.id.actionbar_sales_invoice);

        // The host has to be ActivitySalesProductMain; any other activity makes this cast throw
        // ClassCastException.
        ActivitySalesProductMain parentActivity = (ActivitySalesProductMain) getActivity();
        // Built on the action bar's themed context so the SearchView takes the toolbar's theme.
        searchView = new SearchView(parentActivity.getSupportActionBar().getThemedContext());

        searchView.setQueryHint(getString(R.string.search));

        MenuItemCompat.setActionView(searchMenuItem, searchView);
        // SearchMenuItemListener gets the draft and invoice menu items so it can act on them when
        // the search item expands or collapses.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchMenuItemListener(this, backMenuItem, invoiceMenuItem));
        searchView.setOnQueryTextListener(new SearchTextListener(this));

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        setMenuVisibility(true);

        // get and set context
        this.context = getContext();

        // initialise helper object and read database
        dbHelper = new DatabaseHelper(context);
        // The database has to be open before onCreateView, whose first load queries it; Fragment
        // calls onCreate before onCreateView.
        database = dbHelper.openDatabase(context);

        // Without arguments, salesType and both table names keep their empty initial values.
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key, and the equalsIgnoreCase call below
            // would then throw NullPointerException.
            this.salesType = getArguments().getString(SALES_TYPE_KEY);

            if (salesType.equalsIgnoreCase("vansales")) {
                basketTable = "vanshopbasket";
                invoiceTable = "winvoice";
                noInvoiceMessage = getString(R.string.title_no_invoice);
            } else {
                basketTable = "shopbasket";
                invoiceTable = "invoice";
                noInvoiceMessage = getString(R.string.title_no_order);
            }

        }

        super.onCreate(savedInstanceState);

    }

}
