/*
 * Lets the user pick invoices to collect from a ListView filled by getUncollectedInvoices, then
 * stores the picks in the collection basket and opens the payment step. Item clicks go to
 * InvoiceItemClickListener, which receives this activity and so can reach the public totalAmount,
 * selectedInvoiceIds and calculateAmount. Next copies selectedInvoiceIds into collinvbasket, and
 * exit asks for confirmation through a DialogFactory dialog.
 */
package com.dravedex.sfa1.Collection;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.DialogFactory;
import com.dravedex.sales.SalesOrderState;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityCollectionInvoice extends android.support.v7.app.AppCompatActivity {
    InvoiceCursorAdapter invoiceAdapter;
    DatabaseHelper dbHelper;
    /**
     * The running total and selected ids are public; onCreate sets them to "0.00" and an empty
     * list before any click can arrive.
     */
    public String totalAmount;
    public ArrayList<Long> selectedInvoiceIds;

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new InvoiceItemClickListener(this);
    }

    private void setupInvoiceList() {
        final ListView invoiceListView = (ListView) findViewById(R.id.lvSalesInvoice);
        // The cursor from getUncollectedInvoices for the getDistanceLimit() value backs the list.
        invoiceAdapter = new InvoiceCursorAdapter(this, dbHelper.getUncollectedInvoices(SalesOrderState.getInstance().getDistanceLimit()));
        invoiceListView.setAdapter(invoiceAdapter);
        invoiceListView.setOnItemClickListener(createItemClickListener());
    }

    /**
     * Adds amt to ttlamt when gst is 1, subtracts it when gst is 2, and otherwise returns ttlamt.
     * Unparsable input counts as 0. For example, ("10.50", "2.25", 2) gives "8.25". The result has
     * two decimals with a dot, so it parses back on the next click.
     */
    public String calculateAmount(String ttlamt, String amt, int gst) {
        Double val1, val2, totalamt;

        try {
            val1 = Double.parseDouble(ttlamt);
        }
        catch (NumberFormatException e) {
            val1 = 0.00;
        }

        try {
            val2 = Double.parseDouble(amt);
        }
        catch (NumberFormatException e) {
            val2 = 0.00;
        }

        if (gst==1) {
            totalamt = val1 + val2; // Add
        }
        else if (gst==2) {
            totalamt = val1 - val2; // Minus
        }
        else {
            totalamt = val1;
        }

        String strvalue = String.format(Locale.US, "%.2f", totalamt);
        return strvalue; // Total
    }

    /**
     * Builds a confirmation dialog through DialogFactory. InvoiceExitClickListener is attached to
     * the confirm button, and cancel gets no listener.
     */
    public void btnExit_click(View view) {
        InvoiceExitClickListener listener = new InvoiceExitClickListener(this, this);
        DialogFactory dbf = new DialogFactory(this);
        AlertDialog dialog = dbf.createDialog(getResources().getString(R.string.title_confirmexit), getResources().getString(R.string.msg_confirmexit),
                getResources().getString(R.string.msg_confirm), getResources().getString(R.string.cancel), "", false, listener, null, null);
        dialog.show();
    }

    /**
     * With at least one invoice selected, empties both collinvbasket and collpaybasket, so nothing
     * from an earlier pass remains. It then inserts one basket row per selected id, tagged with
     * the visit and customer, and opens ActivityCollectionPayment. A duplicate id in the list is
     * inserted twice. An empty selection only shows an error dialog and leaves the baskets
     * untouched.
     */
    public void btnNext_click(View view) {
     if (selectedInvoiceIds.size() > 0) {
            dbHelper.clearTable("collinvbasket");
            dbHelper.clearTable("collpaybasket");

            String invoiceId;
            for (Long id : selectedInvoiceIds) {
                invoiceId = String.valueOf(id);
                Log.d("selected invoice id", invoiceId);
                dbHelper.insertCollInvBasket(SalesOrderState.getInstance().getWarehouseId(),
                        SalesOrderState.getInstance().getDistanceLimit(), id);
            }

            Intent intent = new Intent(this, ActivityCollectionPayment.class);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.confirm_collection)
                    .setMessage(R.string.err_enter_invoice)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectioninvoice);
        Toolbar toolbar = (Toolbar) findViewById(R.id.collection_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.collection);

        dbHelper = new DatabaseHelper(this);
        selectedInvoiceIds = new ArrayList<>();
        // Starts at "0.00" so calculateAmount has a parseable base on the first click.
        totalAmount = "0.00";
        setupInvoiceList();
        final TextView txtInvAmount = (TextView) findViewById(R.id.txtInvAmount);
        txtInvAmount.setText(totalAmount);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().getSalesmanId() == 0) {
            finish();
        }
        if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
            finish();
        }
    }

}
