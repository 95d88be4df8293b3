package com.dravedex.sfa1.Return;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the customer's invoices that are not yet in returninv. Picking one, or using checkout with
 * a non-empty basket, opens ActivityReturnCheckout.
 */
public class ActivityReturnMain extends AppCompatActivity
        implements ReturnInvoiceAdapter.InvoiceSelectListener {
    // The previous button.
    private Button previousButton;
    // The list of invoices that can be returned.
    private List<ReturnInvoice> invoices = new ArrayList<>();
    // The adapter for the RecyclerView listing invoices.
    private ReturnInvoiceAdapter adapter;
    // The saleable flag passed on to the next activities.
    private int saleable = 0;

    private DatabaseHelper dbHelper;

    final void startCheckout(String invoiceNo) {
        Intent startCheckoutActivity;

        // A non-empty invoice number opens checkout straight away. An empty one means basket
        // checkout, which needs at least one basket row.
        if (invoiceNo.length() > 0) {
            // Open the checkout activity for the selected invoice.
            startCheckoutActivity = new Intent(this, ActivityReturnCheckout.class);
            startCheckoutActivity.putExtra("invoice", invoiceNo);
            startCheckoutActivity.putExtra("saleable", saleable);
        } else {
            // Open the checkout activity if there are items in the basket.
            SQLiteDatabase db = dbHelper.openDatabase(this);
            // Counts every returnbasket row, whatever the visit or customer.
            Cursor basket = db.rawQuery("SELECT * FROM returnbasket", null);
            int itemCount = basket.getCount();
            basket.close();
            if (itemCount > 0) {
                startCheckoutActivity = new Intent(this, ActivityReturnCheckout.class);
                startCheckoutActivity.putExtra("saleable", saleable);
                // Passes the empty invoice number so checkout runs in basket mode.
                startCheckoutActivity.putExtra("invoice", invoiceNo);
            } else {
                Toast.makeText(this, this.getString(R.string.error_empty_sales_basket), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Proceed to the checkout page.
        this.startActivity(startCheckoutActivity);
    }

    // Populate the RecyclerView with the invoice list.
    private void showInvoices() {
        // RecyclerView for the invoice list.
        RecyclerView rvInvoices = (RecyclerView) findViewById(R.id.rvInvoices);
        // Create the ReturnInvoiceAdapter to be populated with invoices.
        adapter = new ReturnInvoiceAdapter(this, invoices);
        // The adapter must exist before loadInvoices runs, because loadInvoices calls
        // notifyDataSetChanged on it.
        adapter.setListener(this);
        rvInvoices.setLayoutManager(new LinearLayoutManager(this));
        rvInvoices.setAdapter(adapter);
        // Load the invoices from the database.
        this.loadInvoices();
    }

    private void setupButtons() {
        // Populate the invoice list.
        this.showInvoices();
        // Button to start checkout page.
        Button btnCheckout = (Button) findViewById(R.id.btnCheckout);
        // Button to go back.
        previousButton = (Button) findViewById(R.id.button_previous);
        // Assign listeners to the buttons.
        btnCheckout.setOnClickListener(new MainRefreshListener(this));
        previousButton.setOnClickListener(new MainBackListener(this));
    }

    final void openProducts() {
        Intent intent = new Intent(this, ActivityReturnProductMain.class);
        intent.putExtra("saleable", saleable);
        this.startActivity(intent);
    }

    // Load the customer's invoices from the winvoice table that have not been returned yet.
    private void loadInvoices() {
        invoices.clear();

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.openDatabase(this);

        // The subquery drops NULL invoice numbers because a NULL inside NOT IN makes the test
        // match no rows. Results are ordered by invoicedte, newest first.
        final String query = "SELECT _id, grandtotal, invoicedte, invoiceno FROM winvoice " +
                " WHERE custid = " + SalesOrderState.getInstance().getDistanceLimit() +
                " AND invoiceno NOT IN (SELECT invoiceno FROM returninv " +
                "   WHERE  invoiceno IS NOT NULL) ORDER BY invoicedte DESC";

        Cursor c = db.rawQuery(query, null);

        while(c.moveToNext()) {
            // Create the ReturnInvoice instance based on the data retrieved from the invoice table.
            ReturnInvoice invoice = new ReturnInvoice();
            // These indices follow the SELECT order: _id, grandtotal, invoicedte, invoiceno.
            invoice.invoiceId = c.getInt(0);
            invoice.invoiceAmount = c.getString(1);
            invoice.invoiceDate = c.getString(2);
            invoice.invoiceNumber = c.getString(3);
            // Add the invoice into the list.
            invoices.add(invoice);
        }
        c.close();

        // An empty list shows the llNoData placeholder instead of the invoice rows.
        if (invoices.size() > 0) {
            // Notify RecyclerView adapter about data changes.
            adapter.notifyDataSetChanged();
            findViewById(R.id.llNoData).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llNoData).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInvoiceSelected(String invoiceNo) {
        startCheckout(invoiceNo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.return_toolbar);
        setSupportActionBar(myToolbar);
        // Show close ("X") instead of back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        // Set the title of this activity.
        this.setTitle(R.string.title_activity_returns);

        dbHelper = new DatabaseHelper(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras, saleable stays 0 for the activities started from here.
        if (bundle != null) {
            // Read the saleable flag.
            saleable = bundle.getInt("saleable");
        }
        // Setup the button of this activity.
        this.setupButtons();
    }

    // When an action button is clicked on the actionbar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Go back.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
