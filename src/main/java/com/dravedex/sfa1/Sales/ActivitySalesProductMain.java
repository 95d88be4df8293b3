package com.dravedex.sfa1.Sales;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dravedex.sales.R;

/**
 * Sales hub of a visit for the "sales_type" extra (presales or vansales): the customer's saved
 * drafts or past orders/invoices, switched from the menu, and a button that opens the product
 * list. The button hides while a list scrolls down and shows again when it scrolls up.
 */
public class ActivitySalesProductMain extends AppCompatActivity
        implements SalesDraftFragment.SalesDraftScrollCallback, SalesInvoiceFragment.SalesInvoiceScrollCallback {

    String salesType = "presales";
    private boolean showingInvoices = false;
    private FloatingActionButton openListButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_product_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sales_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("sales_type") != null) {
            salesType = extras.getString("sales_type");
        }
        setTitle(salesType.equalsIgnoreCase("vansales") ? R.string.van_sales : R.string.title_activity_presales);

        openListButton = (FloatingActionButton) findViewById(R.id.fabOpenProductList);
        openListButton.setOnClickListener(new ProductMainOpenListListener(this));
        findViewById(R.id.button_previous).setOnClickListener(new ProductMainBackListener(this));
    }

    /**
     * The list is built again each time the hub comes back, so drafts saved meanwhile show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showList(showingInvoices);
    }

    private void showList(boolean invoices) {
        showingInvoices = invoices;
        Fragment fragment = invoices ? SalesInvoiceFragment.newInstance(salesType) : SalesDraftFragment.newInstance(salesType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fmSalesMain, fragment).commitAllowingStateLoss();
        openListButton.show();
        invalidateOptionsMenu();
    }

    /**
     * The invoice list adds the search and switch items itself; the draft list gets the switch items
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!showingInvoices) {
            getMenuInflater().inflate(R.menu.options_search_bar, menu);
            menu.findItem(R.id.toolbar_search).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.actionbar_sales_draft:
                showList(false);
                return true;
            case R.id.actionbar_sales_invoice:
                showList(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onListScrolled(int dy) {
        if (dy > 0) {
            openListButton.hide();
        } else if (dy < 0) {
            openListButton.show();
        }
    }

    @Override
    public void onScrolled(int dy) {
        onListScrolled(dy);
    }

    @Override
    public void onInvoiceScrolled(int dy) {
        onListScrolled(dy);
    }
}
