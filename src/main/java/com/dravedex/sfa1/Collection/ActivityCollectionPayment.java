/*
 * Activity that shows the invoices selected for collection, the payments entered so far and the
 * two totals as text, and lets the user add, delete or confirm payments. onCreate sets the invoice
 * total and invoice list once, while onResume reloads the payment list and payment total on every
 * return, so the screen reflects changes made while it was in the background. The invoice total
 * text and payment total text are compared as exact strings: a new payment can only be added while
 * they differ, and moving on to ActivityCollectionConfirm needs them to be equal. Exiting goes
 * through a confirmation dialog whose confirm action is ClearBasketAndExitListener.
 */
package com.dravedex.sfa1.Collection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.DialogFactory;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;

public class ActivityCollectionPayment extends AppCompatActivity {

    /**
     * The activity itself, passed to DialogFactory and ClearBasketAndExitListener when the exit
     * dialog is built.
     */
    Context context = this;

    /**
     * Created in onCreate, which runs before the first onResume, so loadPayments always finds it
     * set.
     */
    DatabaseHelper collectionData;

    PaymentCursorAdapter paymentAdapter;
    InvoiceCursorAdapter invoiceAdapter;

    /**
     * Cursor currently backing the payment list, kept so the next reload can close it.
     */
    private Cursor paymentCursor;

    /**
     * Queries the collected invoices for the current getWarehouseId() and getDistanceLimit() pair
     * and binds them to the invoice list with a new adapter; this runs only from onCreate.
     */
    private void loadInvoices() {

        ListView lvInvoiceList = (ListView)findViewById(R.id.lvSalesInvoice);

        Cursor cursorInvoices = collectionData.getCollectedInvoices(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());

        invoiceAdapter = new InvoiceCursorAdapter(ActivityCollectionPayment.this, cursorInvoices);

        lvInvoiceList.setAdapter(invoiceAdapter);

    }

    /**
     * Rebuilds the payment list and the payment total text from the database; runs on every resume
     * and after each delete.
     */
    private void loadPayments() {

        ListView lvPaymentList = (ListView)findViewById(R.id.lvPaymentList);

        Cursor cursorPayments = collectionData.getCollectPaymentBasket(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());

        paymentAdapter = new PaymentCursorAdapter(ActivityCollectionPayment.this, cursorPayments);

        lvPaymentList.setAdapter(paymentAdapter);

        // The old cursor is closed only after the new adapter is attached, so the list is never
        // bound to a closed cursor during the swap.
        if (paymentCursor != null) {
            paymentCursor.close();
        }
        paymentCursor = cursorPayments;

        // collection summary
        String collPayAmount = collectionData.getCollectedPaymentText(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
        // This text is later compared character for character with txtInvAmount, so both must come
        // back from the helper in the same format; for example "100.00" and "100.0" count as
        // different.
        TextView txtPayAmount = (TextView) findViewById(R.id.txtPayAmount);
        txtPayAmount.setText(collPayAmount);

    }

    /**
     * Offers cash, cheque, bank transfer and credit note as a single-choice list; both total
     * strings go to PaymentTypeClickListener, which handles the chosen option.
     */
    public void btnAddPayment_click(View v) {

        String invAmount = ((TextView) findViewById(R.id.txtInvAmount)).getText().toString();
        String payAmount = ((TextView) findViewById(R.id.txtPayAmount)).getText().toString();

        // Equal totals mean the invoices are fully covered, so the dialog is silently not shown.
        if (invAmount.equals(payAmount)) {
            return;
        }

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCollectionPayment.this);

            String[] options = {getResources().getString(R.string.cash), getResources().getString(R.string.cheque), getResources().getString(R.string.bankTfr), getResources().getString(R.string.credit_note)};

            builder.setCancelable(true);
            // Set the dialog title
            builder.setTitle(R.string.payment_via);
            // A checked item of -1 means no option is preselected, so the listener fires only when
            // the user taps a choice.
            builder.setSingleChoiceItems(options, -1, new PaymentTypeClickListener(ActivityCollectionPayment.this, invAmount, payAmount));

            builder.setNegativeButton(R.string.cancel, new DialogDismissListener(ActivityCollectionPayment.this));

            AlertDialog collPayAdd_dialog = builder.create();
            collPayAdd_dialog.setCanceledOnTouchOutside(true);
            collPayAdd_dialog.show();

        } catch (Exception ex) {
            // Any failure while building the dialog is only logged; the user sees no message.
            Log.d("btnAddPayment_click", String.valueOf(ex.getMessage()));
        }

    }

    /**
     * The clicked view's tag holds the basket row id; if the tag is missing, toString throws, the
     * exception is only logged and nothing is deleted.
     */
    public void btnDelete_click(View v) {
        try {

            String id = v.getTag().toString();

            Log.d("view.getTag().toString()", v.getTag().toString());

            collectionData.deleteCollectionBasketItem(id);

            // Reloading after the delete keeps both the list and the payment total in step with
            // the table.
            loadPayments();

        } catch (Exception ex) {
            Log.d("ActivityVanSalesCheckout:btnDelete_click", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Shows a confirm and cancel dialog; only the confirm action has a listener,
     * ClearBasketAndExitListener.
     */
    public void btnExit_click(View v) {

        ClearBasketAndExitListener clearbasket_click = new ClearBasketAndExitListener(ActivityCollectionPayment.this, context);

        new DialogFactory(context).createDialog(getResources().getString(R.string.title_confirmexit), getResources().getString(R.string.msg_confirmexit), getResources().getString(R.string.msg_confirm), getResources().getString(R.string.cancel), "", false, clearbasket_click, null, null).show();

    }

    /**
     * Moves on to confirmation only when both total strings are identical; otherwise a
     * non-cancelable alert is shown whose OK button just closes it.
     */
    public void btnView_click(View v) {
        String invAmount = ((TextView) findViewById(R.id.txtInvAmount)).getText().toString();
        String payAmount = ((TextView) findViewById(R.id.txtPayAmount)).getText().toString();

        if (invAmount.equals(payAmount) == true) {
            Log.d("InvoiceAmount", invAmount);
            Log.d("PaymentAmount", payAmount);
            // go to next step
            Intent collectPaymentView = new Intent(ActivityCollectionPayment.this, ActivityCollectionConfirm.class);
            startActivity(collectPaymentView);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.confirm_collection).setMessage(R.string.err_payment_invoice_not_match).setCancelable(false).setPositiveButton(R.string.ok, null);

            // Creating dialog box
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_collectionpayment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.collection_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so getSupportActionBar returns that toolbar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.collection);

        // Created outside the try so that onResume can still use it even if the summary query
        // below throws.
        collectionData = new DatabaseHelper(ActivityCollectionPayment.this);

        try {

            // The invoice total is read only here, unlike the payment total, which is refreshed on
            // every resume.
            String invAmount = collectionData.getCollectedAmountSummary(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
            Log.d("InvoiceAmount", invAmount);

            TextView txtInvAmount = (TextView) findViewById(R.id.txtInvAmount);
            txtInvAmount.setText(invAmount);
            loadInvoices();

        } catch (Exception ex) {
            Log.d("ActivityCollectionPayment", String.valueOf(ex.getMessage()));
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // A salesman id of 0 or a getDistanceLimit() of 0 makes the activity finish; finish() does
        // not leave onResume, so loadPayments still runs on this pass.
        if (UserSession.getInstance().getSalesmanId() == 0) {
            finish();
        }

        if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
            finish();
        }

        // Reloading on every resume shows payments added on other screens once the user returns.
        loadPayments();
    }

}
