package com.dravedex.sfa1.Return;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the return basket, or the lines of one invoice when invoiceNo is non-empty. Every query
 * picks its table by that test.
 */
public class ActivityReturnCheckout extends AppCompatActivity
        implements ReturnCheckoutAdapter.ActionListener {
    // Basket items.
    private ArrayList<BasketItem> items = new ArrayList<>();
    // The adapter for the RecyclerView listing the basket items.
    private ReturnCheckoutAdapter adapter;
    // The previous button.
    private Button previousButton;
    // Keep track of any changes made to notify its caller activity.
    boolean changed = false;
    // The current invoice which we process its return.
    private String invoiceNo = "";
    // The saleable flag passed on to the confirm activity.
    private int saleable = 0;

    /**
     * Created in onCreate; every query uses it to open the database.
     */
    private DatabaseHelper dbHelper;

    // Remove the item at the specified position from the arraylist.
    private void removeItemAt(int position) {
        // Set before removal so that, if the basket empties, onBackPressed reports RESULT_OK.
        changed = true;
        items.remove(position);
        // Notify the adapter about this deleted item.
        adapter.notifyItemRemoved(position);
        // Rebinds rows from the removed position onward so the shifted items show their new
        // positions.
        adapter.notifyItemRangeChanged(position, items.size());
        // Go back if there are no more items in the basket.
        if (items.size() == 0)
            this.onBackPressed();
    }

    /**
     * Deletes every returnbasket row, not only this visit's. It returns true only if at least one
     * row was deleted, and the toast is shown before the delete runs.
     */
    final boolean clearBasket() {
        // Remove all items in the basket.
        Toast.makeText(this, this.getString(R.string.message_clear_basket), Toast.LENGTH_SHORT).show();
        // Remove all the items.
        SQLiteDatabase db = dbHelper.openDatabase(this);
        // A WHERE clause of "1" matches every row, so delete returns the number of rows removed.
        return db.delete("returnbasket", "1", null) > 0;
    }

    // Build the text label for the quantity and uom totals.
    private String buildQtyUomText() {
        // getWarehouseId and getDistanceLimit supply the visit and customer ids that filter the
        // basket rows.
        int visitId = SalesOrderState.getInstance().getWarehouseId();
        int customerId = SalesOrderState.getInstance().getDistanceLimit();
        final String UOM_QUERY = "SELECT SUM(RB.qty) AS qty, U.uomid, U.lname AS uomname " +
                " FROM returnbasket RB " +
                " JOIN puom PU ON PU.puomid = RB.puomid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE RB.visitid = " + visitId + " AND RB.custid = " + customerId +
                " GROUP BY U.uomid;";

        final String INV_DETAIL_QUERY = "SELECT SUM(WID.qty) AS qty, U.uomid, U.lname AS uomname " +
                " FROM winvoicedetails WID " +
                " JOIN puom PU ON PU.puomid = WID.puomid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE WID.invoiceno = ?" +
                " GROUP BY U.uomid";

        // Invoice mode binds the invoice number as a parameter. Basket mode embeds the ids in the
        // SQL and passes no arguments.
        String query = (invoiceNo.length() > 0) ? INV_DETAIL_QUERY : UOM_QUERY;
        String[] queryArgs = (invoiceNo.length() > 0) ? new String[]{invoiceNo} : null;
        SQLiteDatabase db = dbHelper.openDatabase(this);
        Cursor c = db.rawQuery(query, queryArgs);

        List<String> uomList = new ArrayList<>();
        List<String> qtyList = new ArrayList<>();

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // Collect the uom name and quantity of each group.
                String uom = c.getString(c.getColumnIndex("uomname"));
                uomList.add(uom);
                String qty = c.getString(c.getColumnIndex("qty"));
                qtyList.add(qty);
                c.moveToNext();
            }
        }
        if (!c.isClosed()) c.close();
        // Names come first, then quantities, each joined with slashes, for example "BOX/PCS 3/12".
        // With no rows the result is a single space.
        return TextUtils.join("/", uomList) + " " + TextUtils.join("/", qtyList);
    }

    // Load all the basket items.
    private ArrayList<BasketItem> loadItems() {
        // Rows are ordered by product name, then by barcode descending. Money columns are kept as
        // formatted strings.
        ArrayList<BasketItem> list = new ArrayList<BasketItem>();
        int visitId = SalesOrderState.getInstance().getWarehouseId();
        int customerId = SalesOrderState.getInstance().getDistanceLimit();

        final String BASKET_QUERY = "SELECT R._id, P.lname AS product, PU.uombarcode, U.lname AS uom, " +
                " R.qty, R.linetotal, R.expiredte, PU.puomid, R.discount_amount AS discount " +
                " FROM returnbasket R " +
                " JOIN puom PU ON PU.puomid = R.puomid " +
                " JOIN product P ON P.productid = PU.productid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " LEFT JOIN productimages PI ON PI.productid = P.productid" +
                " WHERE R.visitid = " + visitId + " AND R.custid = " + customerId +
                " ORDER BY P.lname, PU.uombarcode DESC";

        final String INV_DETAIL_QUERY = "SELECT WID._id, P.lname AS product, PU.uombarcode, U.lname AS uom, " +
                " WID.qty, WID.linetotal AS amount, WID.linetotal, WID.puomid, " +
                " (WID.discount + WID.custdiscount) AS discount " +
                " FROM winvoicedetails WID " +
                " JOIN puom PU ON PU.puomid = WID.puomid " +
                " JOIN product P ON P.productid = PU.productid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " LEFT JOIN productimages PI ON PI.productid = P.productid" +
                " WHERE invoiceno = ?" +
                " ORDER BY P.lname, PU.uombarcode DESC";

        // Both queries alias their columns to the same names, so the reading loop below serves
        // either mode.
        String query = (invoiceNo.length() > 0) ? INV_DETAIL_QUERY : BASKET_QUERY;
        String[] queryArgs = (invoiceNo.length() > 0) ? new String[]{invoiceNo} : null;
        SQLiteDatabase db = dbHelper.openDatabase(this);
        Cursor c = db.rawQuery(query, queryArgs);

        if (c.moveToFirst()) {
            AmountFormatter amountFormatter = new AmountFormatter(this);
            while (!c.isAfterLast()) {
                // Build the contents of the basket item.
                BasketItem item = new BasketItem();
                item.id = c.getInt(c.getColumnIndex("_id"));
                item.productName = c.getString(c.getColumnIndex("product"));
                item.uomBarcode = c.getString(c.getColumnIndex("uombarcode"));
                item.uomName = c.getString(c.getColumnIndex("uom"));
                item.quantity = c.getInt(c.getColumnIndex("qty"));
                item.lineTotal = amountFormatter.formatDecimalString(c.getString(c.getColumnIndex("linetotal")));
                item.discount = amountFormatter.formatDecimalString(c.getString(c.getColumnIndex("discount")));
                item.puomId = c.getInt(c.getColumnIndex("puomid"));
                // Only the basket query selects expiredte. In invoice mode the column lookup
                // returns -1 and reading it would throw.
                if (invoiceNo.length() == 0) {
                    item.expiryDate = c.getString(c.getColumnIndex("expiredte"));
                }
                // Add the item into the basket.
                list.add(item);
                c.moveToNext();
            }
        }
        if (!c.isClosed()) c.close();
        return list;
    }

    // Populate the RecyclerView with the basket items.
    private void showItems() {
        // Builds a new adapter over the refreshed list on every call. With no items it leaves
        // through onBackPressed, which reports RESULT_OK if anything changed.
        items.clear();
        items.addAll(this.loadItems());
        // RecyclerView for the product list.
        RecyclerView rvProducts = (RecyclerView) findViewById(R.id.rvProductList);
        // Create the ReturnCheckoutAdapter to be populated with product items.
        adapter = new ReturnCheckoutAdapter(this, items, invoiceNo);
        adapter.setListener(this);
        rvProducts.setAdapter(adapter);
        rvProducts.setLayoutManager(new LinearLayoutManager(this));
        if (items.size() > 0)
            adapter.notifyDataSetChanged();
        else {
            // If there are no products in the basket, go back.
            this.onBackPressed();
        }
    }

    /**
     * Each line is rounded to 2 places with NULL read as 0. The multi-currency helper then formats
     * the subtotal, and the qty/uom label is refreshed.
     */
    private void updateTotals() {
        int visitId = SalesOrderState.getInstance().getWarehouseId();
        int customerId = SalesOrderState.getInstance().getDistanceLimit();

        final String BASKET_QUERY = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal FROM returnbasket " +
                " WHERE visitid = " + visitId + " AND custid = " + customerId;

        final String INV_DETAIL_QUERY = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal FROM winvoicedetails " +
                " WHERE invoiceno = ?";

        final String query = (invoiceNo.length() > 0) ? INV_DETAIL_QUERY : BASKET_QUERY;
        final String[] queryArgs = (invoiceNo.length() > 0) ? new String[]{invoiceNo} : null;

        List<Double> lineTotalList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openDatabase(this);
        Cursor c = db.rawQuery(query, queryArgs);

        if (c.moveToFirst()) {
            // Consider the line amount with different currencies.
            while (!c.isAfterLast()) {
                lineTotalList.add(c.getDouble(c.getColumnIndex("linetotal")));
                c.moveToNext();
            }
        }
        if (!c.isClosed()) c.close();

        // The customer id from getDistanceLimit is passed along with the lines so the helper can
        // format the total.
        String grandTotal = MultiCurrencyHelper.INSTANCE.formatTotals(lineTotalList,
                SalesOrderState.getInstance().getDistanceLimit(), this);

        c = dbHelper.openDatabase(this).rawQuery(query, queryArgs);
        if (c.moveToFirst()) {
            // Format the first line total; the result is not used.
            AmountFormatter amountFormatter = new AmountFormatter(this);
            Double lineTotal = c.getDouble(c.getColumnIndex("linetotal"));
            String lineTotalStr = amountFormatter.formatDecimalString(String.valueOf(lineTotal));
            // Set the amount for subtotal label.
            TextView txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);
            txtSubTotal.setText(grandTotal);
        } else {
            // With no lines, the subtotal shows 0.00 instead of the formatted total.
            TextView txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);
            txtSubTotal.setText("0.00");
        }
        if (!c.isClosed()) c.close();
        // Create the qty and uom label to be displayed beside the subtotal amount.
        TextView txtQtyUOM = (TextView) findViewById(R.id.txtQtyUOM);
        txtQtyUOM.setText(this.buildQtyUomText());
    }

    // Setup the button in this activity.
    private void bindButtons() {
        // Button to confirm the return.
        Button btnConfirmOrder = (Button) findViewById(R.id.btnConfirmOrder);
        // Button to go back.
        previousButton = (Button) findViewById(R.id.button_previous);
        // Assign listeners to the buttons.
        btnConfirmOrder.setOnClickListener(new CheckoutSubmitListener(this));
        // updateTotals reads the database directly, so it does not depend on showItems having
        // built the adapter.
        previousButton.setOnClickListener(new CheckoutBackListener(this));
        // Update the sub-total and quantity/uom totals.
        updateTotals();
        // Show the return basket items.
        this.showItems();
    }

    /**
     * Passes the invoice number (empty in basket mode) and the saleable flag on unchanged.
     */
    final void goToConfirm(){
        // Start the ActivityReturnConfirm activity.
        Intent intent = new Intent(this, ActivityReturnConfirm.class);
        intent.putExtra("invoice", invoiceNo);
        intent.putExtra("saleable", saleable);
        this.startActivity(intent);
    }

    /**
     * Refills the list the current adapter already holds instead of building a new adapter.
     */
    private void refreshItems() {
        items.clear();
        items.addAll(this.loadItems());
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    // Reload the items and totals after a change.
    @Override
    public void onReload() {
        // Marks the basket as changed so that going back reports RESULT_OK to the caller.
        changed = true;
        refreshItems();
        updateTotals();
    }

    @Override
    public void onItemRemoved(int position) {
        // When the basket empties, removeItemAt has already called onBackPressed; updateTotals
        // still runs afterwards.
        this.removeItemAt(position);
        updateTotals();
    }

    // When back button is pressed.
    @Override
    public void onBackPressed() {
        // Without a change the default result stays in place, so the caller can skip its own
        // reload.
        if (changed) {
            // Tell the caller that the basket changed.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_checkout);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.return_toolbar);
        setSupportActionBar(myToolbar);
        // Show the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set the title of this activity.
        this.setTitle(R.string.title_sales_checkout);

        dbHelper = new DatabaseHelper(this);

        // Without extras, invoiceNo stays empty (basket mode) and saleable stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            invoiceNo = bundle.getString("invoice");
            saleable = bundle.getInt("saleable");
        }
        this.bindButtons();
    }

    // Show the custom actionbar menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The clear-basket action appears only in basket mode; invoice lines cannot be cleared
        // from here.
        if (invoiceNo.length() == 0) {
            // Build the action bar items.
            this.getMenuInflater().inflate(R.menu.options_return_checkout, menu);
            // Change color of icon in actionbar.
            Drawable newIcon = DrawableCompat.wrap(
                    menu.findItem(R.id.actionbar_clear_basket).getIcon());
            // The icon is wrapped first so the tint goes through DrawableCompat on older
            // platforms.
            DrawableCompat.setTint(newIcon,
                    ContextCompat.getColor(this, R.color.white));
            menu.findItem(R.id.actionbar_clear_basket).setIcon(newIcon);
        }

        return super.onCreateOptionsMenu(menu);
    }

    // When an action button is clicked on the actionbar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_clear_basket:
                // Ask before clearing all the items.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.action_clear_basket)
                        .setIcon(R.drawable.ic_clear_shopping_basket)
                        .setMessage(R.string.warning_clear_basket)
                        .setCancelable(false)
                        .setPositiveButton(R.string.msg_confirm, new CheckoutExitListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;

            case android.R.id.home:
                // Go back.
                onBackPressed();
                break;
        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
}
