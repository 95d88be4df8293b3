package com.dravedex.sfa1.Sales;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Product.ProductListFragment;

import java.util.ArrayList;

/**
 * Product list of a pre-sale ("presales") or van sale ("vansales", from the "sales_type" extra):
 * group and variant spinners and a search narrow ProductListFragment, a product opens
 * ActivitySalesProduct, and the confirm button goes on to the checkout of the matching basket.
 * A "draft__unique_id" extra names the draft the basket was opened from.
 */
public class ActivitySalesProductList extends AppCompatActivity {

    private static final String TAG_PRODUCTLIST = "PRODUCT_LIST";

    String salesType = "presales";
    String searchQuery = "";
    private String draftId;
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_product_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sales_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new DatabaseHelper(this);
        readExtras(getIntent());

        findViewById(R.id.button_previous).setOnClickListener(new ProductListBackListener(this));
        findViewById(R.id.btnConfirmOrder).setOnClickListener(new ProductListClickListener(this));

        SearchView searchView = (SearchView) findViewById(R.id.svProductSearch);
        searchView.setOnQueryTextListener(new ProductSearchListener(this, searchView));

        populateGroups();
        loadProductList();
    }

    private void readExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getString("sales_type") != null) salesType = extras.getString("sales_type");
            draftId = extras.getString("draft__unique_id");
        }
        setTitle(salesType.equalsIgnoreCase("vansales") ? R.string.van_sales : R.string.title_activity_presales);
    }

    /**
     * A draft or an invoice copied into the basket comes back here through CLEAR_TOP and
     * SINGLE_TOP: the list then shows the new basket.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
        filterProductList();
    }

    /**
     * The checkout may have changed the basket, so the list is rebuilt on return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        filterProductList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes on to the checkout of this sale's basket, with the draft it came from.
     */
    final void confirmSales() {
        Intent intent = new Intent(this, ActivitySalesCheckout.class);
        intent.putExtra("basket", salesType.equalsIgnoreCase("vansales") ? "vanshopbasket" : "shopbasket");
        intent.putExtra("draft__unique_id", draftId);
        startActivity(intent);
    }

    /**
     * Fills a spinner with "All" and the rows (id, sname, lname) of the query, selects the saved
     * preference value and returns the ids in spinner order.
     */
    private ArrayList<String> fillSpinner(Spinner spinner, String sql, String[] args, String saved) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        names.add(getString(R.string.all));
        ids.add(getString(R.string.all));
        SQLiteDatabase db = dbHelper.openDatabase(this);
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            names.add(cursor.getString(1) + " - " + cursor.getString(2));
        }
        cursor.close();
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        if (ids.contains(saved)) spinner.setSelection(ids.indexOf(saved));
        return ids;
    }

    private void populateGroups() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Spinner spinner = (Spinner) findViewById(R.id.spProductGroup);
        ArrayList<String> groups = fillSpinner(spinner,
                "SELECT productgroupid, sname, lname FROM pgroup WHERE productgroupid IN (SELECT productgroupid FROM product) ORDER BY sname, lname",
                null, preferences.getString(getString(R.string.pref_productgroup_key), ""));
        spinner.setOnItemSelectedListener(new ProductGroupSelectListener(this, preferences, groups));
    }

    /**
     * After a group change: the variants of that group, then the list.
     */
    final void loadProductList() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String group = preferences.getString(getString(R.string.pref_productgroup_key), "");
        String sql = "SELECT productvariantid, sname, lname FROM pvariant WHERE productvariantid IN (SELECT productvariantid FROM product";
        String[] args = null;
        if (!group.isEmpty() && !group.equals(getString(R.string.all))) {
            sql += " WHERE productgroupid = ?";
            args = new String[]{group};
        }
        Spinner spinner = (Spinner) findViewById(R.id.spProductVariant);
        ArrayList<String> variants = fillSpinner(spinner, sql + ") ORDER BY sname, lname", args,
                preferences.getString(getString(R.string.pref_productvariant_key), ""));
        spinner.setOnItemSelectedListener(new ProductVariantSelectListener(this, variants));
        filterProductList();
    }

    /**
     * Replaces the product list fragment with one built from the current search text.
     */
    final void filterProductList() {
        if (isFinishing()) return;
        Bundle productListBundle = new Bundle();
        productListBundle.putString("activity", salesType);
        productListBundle.putString("search", searchQuery);
        productListBundle.putBoolean("sortorder", false);
        Bundle args = new Bundle();
        args.putBundle(TAG_PRODUCTLIST, productListBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment productList = new ProductListFragment();
        productList.setArguments(args);
        transaction.replace(R.id.fmProductList, productList, TAG_PRODUCTLIST);
        transaction.commitAllowingStateLoss();
    }
}
