/*
 * Shows the return basket lines for the warehouse and distance limit held in SalesOrderState, with
 * a subtotal and a unit-of-measure summary under the list. onCreate reads the "cond" extra into
 * condition, fills the list adapter and computes the totals. The delete and expiry-date buttons
 * sit inside each row; they read that row's product code into selectedProductCode before opening a
 * confirmation dialog or the date picker (dialog id 10), whose listeners are built with this
 * activity. Confirm sends condition back to ActivityReturnsInvoice as "cond", and onResume closes
 * the screen when the salesman id or the distance limit is 0.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravedex.sfa1.Common.AppSettingsChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityReturnsInvAdHocItems extends android.support.v7.app.AppCompatActivity {

    /**
     * Parsed from the "cond" extra in onCreate and sent back unchanged as a string by
     * btnConfirm_click; it stays 0 when no extras arrive.
     */
    private int condition;

    private AmountFormatter amountFormatter;
    StringBuilder textBuilder;
    DatabaseHelper dbHelper;
    ReturnsAdhocItemAdapter itemAdapter;
    /**
     * Product code of the row whose delete or expiry-date button was tapped last; it is set before
     * any dialog button or picked date can be handled, because those callbacks run later on the UI
     * thread.
     */
    String selectedProductCode;

    /**
     * Built at field initialisation and handed to the date picker made in onCreateDialog.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new ReturnsInvAdHocDateSetListener(
            this);

    // UOM summary string
    private String buildUomSummary() {
        String qtyString = "";
        List<String> uomlist = new ArrayList<String>();
        List<String> qty = new ArrayList<String>();

        // Each row holds one unit's name ("uomname") and its quantity ("qty"), read by column
        // name.
        final Cursor uomSummaryList = dbHelper.getReturnBasketUomTotals(
                SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());

        if (uomSummaryList.moveToFirst()) {
            while (!uomSummaryList.isAfterLast()) {
                uomlist.add(uomSummaryList.getString(uomSummaryList
                        .getColumnIndex("uomname")));
                qty.add(uomSummaryList.getString(uomSummaryList
                        .getColumnIndex("qty")));
                uomSummaryList.moveToNext();
            }
        }
        if (!uomSummaryList.isClosed()) {
            uomSummaryList.close();
        }
        // Names and quantities are joined in the same row order, so rows (BOX, 2) and (PC, 5) give
        // "BOX/PC 2/5"; an empty basket gives a single space.
        qtyString = TextUtils.join("/", uomlist) + " "
                + TextUtils.join("/", qty);
        return qtyString;
    }

    final void updateTotals(){

        Cursor totalsCursorNoTax = null;

        // The isApp021Enabled setting picks which basket-total query supplies the "linetotal"
        // column.
        if(AppSettingsChecker.isApp021Enabled(this)) {
            totalsCursorNoTax = dbHelper
                    .getReturnBasketTotalsNoTax(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance()
                            .getDistanceLimit());
        } else {
            totalsCursorNoTax = dbHelper
                    .getReturnBasketTotals(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance()
                            .getDistanceLimit());
        }

        double outTotal;
        String outString;
        // Only the first row is read; with no row the subtotal shows the literal "0.00" instead of
        // a formatted value.
        if(totalsCursorNoTax.moveToFirst()) {
            outTotal = totalsCursorNoTax.getDouble(totalsCursorNoTax
                    .getColumnIndex("linetotal"));
            // The double goes through String.valueOf first, so a total of 1234.5 reaches
            // formatDecimalString as "1234.5".
            outString = new AmountFormatter(this).formatDecimalString(
                    String.valueOf(outTotal));
            TextView subTotal = (TextView) findViewById(R.id.txtSubTotal);
            subTotal.setText(outString);
        } else {
            TextView subTotal = (TextView) findViewById(R.id.txtSubTotal);
            subTotal.setText("0.00");
        }

        if(!totalsCursorNoTax.isClosed()) {
            totalsCursorNoTax.close();
        }


        TextView qtyUom = (TextView) findViewById(R.id.txtQtyUOM);
        // The unit summary is rebuilt on every totals update, so both labels reflect the same
        // basket state.
        qtyUom.setText(buildUomSummary());

    }

    public void btnConfirm_click(View view) {
        Intent intent = new Intent(ActivityReturnsInvAdHocItems.this,
                ActivityReturnsInvoice.class);

        Bundle bundle = new Bundle();
        bundle.putString("cond", String.valueOf(condition));

        intent.putExtras(bundle);
        // With CLEAR_TOP and SINGLE_TOP, an ActivityReturnsInvoice already in the task is reused
        // and the activities above it, including this one, are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void btnDelete_click(View view) {

        try {

            // The button must sit in a ViewGroup whose parent is the row's LinearLayout holding
            // txtProductCode; any other nesting throws, and the catch below only logs it, so no
            // dialog appears.
            LinearLayout parentLayout = (LinearLayout) ((ViewGroup) view.getParent())
                    .getParent();
            TextView productCodeView = (TextView) parentLayout
                    .findViewById(R.id.txtProductCode);

            selectedProductCode = productCodeView.getText().toString();

            new AlertDialog.Builder(ActivityReturnsInvAdHocItems.this)
                    .setTitle(R.string.confirm_delete)
                    .setMessage(R.string.confirm_delete_warning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes,
                            new ReturnsInvAdHocRefreshListener(this))
                    .setNegativeButton(R.string.no, null)
                    .show();

        } catch(Exception e) {
            Log.d("ActivityReturnsInvAdHocItems" + ":btnDelete_click", String.valueOf(e.getMessage()));
        }

    }

    public void btnExit_click(View view) {
        // ReturnsInvAdHocClearListener receives this activity twice, matching its two constructor
        // parameters.
        ReturnsInvAdHocClearListener handler = new ReturnsInvAdHocClearListener(this, this);
        DialogFactory dialogFactory = new DialogFactory(this);
        Dialog dialog = dialogFactory.createDialog(
                getResources().getString(R.string.title_confirmexit),
                getResources().getString(R.string.msg_confirmexit),
                getResources().getString(R.string.msg_confirm),
                getResources().getString(R.string.cancel), "", false, handler,
                null, null);
        dialog.show();
    }

    public void btnExpiredDate_click(View view) {

        // The id 10 must match the case in onCreateDialog, which otherwise returns null.
        showDialog(10);

        // Uses the same two-level parent walk as btnDelete_click, but without a try block.
        LinearLayout parentLayout = (LinearLayout) ((ViewGroup) view.getParent())
                .getParent();
        TextView productCodeView = (TextView) parentLayout
                .findViewById(R.id.txtProductCode);

        selectedProductCode = productCodeView.getText().toString();

        Log.d("btnExpiredDate_click", selectedProductCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().getSalesmanId() == 0) {
            // finish() does not stop this method, so both checks still run; either zero value
            // closes the screen.
            finish();
        }
        if(SalesOrderState.getInstance().getDistanceLimit() == 0) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_returnsinvadhocitems);

        Toolbar toolBar = (Toolbar) findViewById(R.id.return_toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new DatabaseHelper(this);
        amountFormatter = new AmountFormatter(this);

        try {
            // receive data from calling activity
            Bundle extras = getIntent().getExtras();
            // With no extras the method returns early: itemAdapter stays null, condition stays 0
            // and no totals are shown.
            if (extras == null) {
                return;
            } else {
                String cond = extras.getString("cond");
                condition = amountFormatter.parseIntSafe(cond);

                ListView lvItems = (ListView) findViewById(R.id.lvReturnItems);
                // The adapter takes the basket-lines cursor directly; onDestroy releases whichever
                // cursor it holds at that point.
                itemAdapter = new ReturnsAdhocItemAdapter(
                        this, dbHelper.getReturnBasketLines(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance()
                        .getDistanceLimit()));
                lvItems.setAdapter(itemAdapter);

                updateTotals();
            }

        } catch (Exception e) {
            Log.d("ActivityReturnsInvAdHocItems" + ":onCreate", String.valueOf(e
                    .getMessage()));
        }
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the adapter's current cursor, which the refresh and date listeners
        // may have replaced since onCreate. The helper has no close(): its database is the shared
        // DatabaseHelperClass singleton.
        if (itemAdapter != null) {
            itemAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        int yy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            // Starts on today's date; Calendar.MONTH is zero-based, as DatePickerDialog expects.
            case 10:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        dateSetListener, yy, mm, dd);
                // Shows only the calendar view and hides the spinner-style pickers.
                datePickerDialog.getDatePicker().setCalendarViewShown(true);
                datePickerDialog.getDatePicker().setSpinnersShown(false);
                return datePickerDialog;
        }
        return null;
    }

}
