package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Spinner;

import com.dravedex.sfa1.Product.ActivityProductFilter;
import com.dravedex.sfa1.Product.ProductListFragment;

import java.util.ArrayList;

/**
 * Stock take screen for one customer. The group and variant spinners narrow a product list
 * fragment, and their filters are read from the default shared preferences. The fragment is
 * rebuilt on a sort toggle and, while reloadOnResume is set, on resume.
 */
public class ActivityCustomerStockTake extends AppCompatActivity {
    private DatabaseHelper dbHelper;
    /**
     * location stays 0 on this screen and is passed to the fragment as "location". customerId
     * stays 0 when the intent has no extras.
     */
    private int location, customerId = 0;
    //true until the variant spinner has been populated
    private Boolean awaitingVariants = true;
    String searchText = "";
    private String activityName ="stocktake";
    /**
     * reloadOnResume makes the next onResume rebuild the list once and then clear itself.
     */
    private Boolean sortOrder = false, reloadOnResume = false;


    public ActivityCustomerStockTake(){}

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Sets up the toolbar, the exit button and the product group spinner
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customerstocktake);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // getInt yields 0 when the key is absent, so a bundle without "customerid" also leaves
            // customerId at 0.
            customerId=bundle.getInt("customerid");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.stocktake_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.stock_take);

        dbHelper = new DatabaseHelper(this);
        location = 0;

        Button exitButton = (Button) findViewById(R.id.btnExit);
        exitButton.setOnClickListener(new CustomerStockTakeBackListener(this));

        //Initialize Product Group Spinner
        populateProductGroupSpinner();
    }

    /**
     * Create Search Bar Query Listener
     * @param menu options menu
     * @return result of the superclass call
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_stocktake, menu);
        // This screen reuses the stock take menu but never offers delete.
        menu.findItem(R.id.actionbar_delete).setVisible(false);

        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionbar_search));
        searchView.setOnQueryTextListener(new StockTakeSearchListener(this, searchView));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Create Option Menu Actionbar Menu listeners & event handlers
     * @param item selected menu item
     * @return true if the item was handled here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            case android.R.id.home: //Home Button
                onBackPressed();
                return true;
            case R.id.actionbar_sortorder: //Toggle sort order
                // The flag is flipped before the reload so that the new fragment receives the new
                // order.
                sortOrder = !sortOrder;
                reloadProductList();
                return true;
            case R.id.actionbar_filter: //Filter
                //Show Stock List Filter Screen
                Bundle filterBundle = new Bundle();
                filterBundle.putString("activity", activityName);
                Intent filterIntent =
                        new Intent(ActivityCustomerStockTake.this, ActivityProductFilter.class);
                filterIntent.putExtras(filterBundle);
                // Results from the filter screen come back tagged with request code 7008.
                startActivityForResult(filterIntent, 7008);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Saved filters are applied by the rebuild in onResume.
        if (requestCode == 7008 && resultCode == RESULT_OK) {
            reloadOnResume = true;
        }
    }

    /**
     * Event handler for onResume event
     */
    @Override
    protected void onResume(){
        super.onResume();

        // A salesman id of 0 closes the screen. finish() does not return, so the reload check
        // below still runs.
        if(UserSession.getInstance().getSalesmanId()==0){finish();}
        if(reloadOnResume){
            reloadProductList();
            // The flag is cleared so that later resumes do not rebuild the list again.
            reloadOnResume=false;
        }
    }

    /**
     * Create spinner for Product Group selection
     * Display drop-down items from product group table
     */
    private void populateProductGroupSpinner() {
        SQLiteDatabase productGroupDb = this.dbHelper.openDatabase(this);

        //Find widget
        Spinner spProductGroup = findViewById(R.id.spProductGroup);
        ArrayList<String> groupName = new ArrayList<>();
        ArrayList<String> groupId = new ArrayList<>();

        //'All' Option
        groupName.add(getString(R.string.all));
        groupId.add(getString(R.string.all));

        //SQL Query
        Cursor cursor;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String productBase = preferences.getString(getString(R.string.pref_productbase_key),"");
        String productSegment = preferences.getString(getString(R.string.pref_productsegment_key),"");
        String productGroup = preferences.getString(getString(R.string.pref_productgroup_key),"");
        String sql;
        String filterSql = "";

        // A preference equal to the "All" label or empty adds no condition. Any other value is
        // appended as a bare SQL literal, so it has to be id text.
        if(!productBase.equals(this.getString(R.string.all)) && !productBase.isEmpty()){
            sql = " AND productbaseid = " + productBase;
            filterSql = filterSql + sql;
        }
        if (!productSegment.equals(this.getString(R.string.all)) && !productSegment.isEmpty()) {
            sql = " AND productsegmentid = " + productSegment;
            filterSql = filterSql + sql;
        }

        // For example, base "3" and segment "5" give "... FROM product) AND productbaseid = 3 AND
        // productsegmentid = 5 ORDER BY sname, lname".
        sql = "SELECT productgroupid, lname, sname " +
                "FROM pgroup " +
                "WHERE productgroupid IN (SELECT productgroupid FROM product) " +
                filterSql+" " +
                "ORDER BY sname, lname";

        cursor = productGroupDb.rawQuery(sql, null);

        //Insert all result into spinner (e.g. ID 1, 2, 3...)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Display text is "sname - lname", and the same index in groupId holds that row's
                // productgroupid.
                groupName.add(cursor.getString(cursor.getColumnIndex("sname")) +
                        " - " + cursor.getString(cursor.getColumnIndex("lname")));
                groupId.add(cursor.getString(cursor.getColumnIndex("productgroupid")));
                cursor.moveToNext();
            }
        }

        //Close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        String[] spinnerArray = new String[groupName.size()];
        spinnerArray = groupName.toArray(spinnerArray);

        //Setup spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(ActivityCustomerStockTake.this,
                android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        spProductGroup.setAdapter(spinnerAdapter);

        //Add listener to the spinner (if any spinner option selected)
        spProductGroup.setOnItemSelectedListener(new ProductGroupSelectListener2(this, preferences, groupId));

        // A saved group that is filtered out or gone leaves the new adapter at position 0, which
        // is "All".
        if(groupId.contains(productGroup)) {
            int spGroupPosition = 0;

            for( int groupCount = 0; groupCount < groupId.size(); groupCount++ ) {
                if(groupId.get(groupCount).equals(productGroup)) {
                    spGroupPosition = groupCount;
                    break;
                }
            }
            spProductGroup.setSelection(spGroupPosition);
        }
    }

    /**
     * Create spinner for Product Variant selection based on product base, segment and product group
     */
    final void populateVariantSpinner() {
        SQLiteDatabase productVariantDb = this.dbHelper.openDatabase(this);

        //Find widget
        Spinner spProductVariant = findViewById(R.id.spProductVariant);
        ArrayList<String> variantName = new ArrayList<>();
        ArrayList<String> variantId = new ArrayList<>();

        //'All' Option
        variantName.add(getString(R.string.all));
        variantId.add(getString(R.string.all));

        //SQL Query
        Cursor cursor;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String productBase = preferences.getString(getString(R.string.pref_productbase_key),"");
        String productSegment = preferences.getString(getString(R.string.pref_productsegment_key),"");
        String productGroup = preferences.getString(getString(R.string.pref_productgroup_key),"");
        String productVariant = preferences.getString(getString(R.string.pref_productvariant_key),"");

        String sql;
        String filterSql = "";

        if(!productBase.equals(this.getString(R.string.all)) && !productBase.isEmpty()){
            sql = " AND productbaseid = " + productBase;
            filterSql = filterSql + sql;
        }
        if (!productSegment.equals(this.getString(R.string.all)) && !productSegment.isEmpty()) {
            sql = " AND productsegmentid = " + productSegment;
            filterSql = filterSql + sql;
        }
        // Unlike the group query, this one also narrows by the chosen group.
        if (!productGroup.equals(this.getString(R.string.all)) && !productGroup.isEmpty()) {
            sql = " AND productgroupid = " + productGroup;
            filterSql = filterSql + sql;
        }

        sql = "SELECT productvariantid, lname, sname " +
                "FROM pvariant " +
                "WHERE productvariantid IN (SELECT productvariantid FROM product) " +
                filterSql+" " +
                "ORDER BY sname, lname" ;

        cursor = productVariantDb.rawQuery(sql, null);

        //Insert all result into spinner (e.g. ID 1, 2, 3...)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                variantName.add(cursor.getString(cursor.getColumnIndex("sname")) +
                        " - " + cursor.getString(cursor.getColumnIndex("lname")));
                variantId.add(cursor.getString(cursor.getColumnIndex("productvariantid")));
                cursor.moveToNext();
            }
        }

        //Close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        String[] spinnerArray = new String[variantName.size()];
        spinnerArray = variantName.toArray(spinnerArray);

        //Setup spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(ActivityCustomerStockTake.this,
                android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        spProductVariant.setAdapter(spinnerAdapter);

        //Add listener to the spinner (if any spinner option selected)
        spProductVariant.setOnItemSelectedListener(new ProductVariantSelectListener2(this, variantId));

        // A saved variant that is no longer listed leaves the spinner on "All".
        if(variantId.contains(productVariant)) {
            int spPosition = 0;

            for(int count = 0; count < variantId.size(); count++) {
                if(variantId.get(count).equals(productVariant)) {
                    spPosition = count;
                    break;
                }
            }
            spProductVariant.setSelection(spPosition);
        }

        // This must stay the last step, so that no list is built before the variant spinner and
        // its listener exist.
        awaitingVariants=false;
    }

    /**
     * Rebuilds the product list fragment from the current search, sort order and customer
     */
    final void reloadProductList(){
        Fragment frag_ProductList;
        String TAG_PRODUCTLIST = "PRODUCT_LIST";
        if(!awaitingVariants){
            frag_ProductList = getSupportFragmentManager().findFragmentByTag(TAG_PRODUCTLIST);
            FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
            if (frag_ProductList != null) {
                transaction1.remove(frag_ProductList);
            }

            Bundle productListBundle = new Bundle();
            productListBundle.putString("activity", activityName);
            productListBundle.putString("search", searchText);
            productListBundle.putBoolean("sortorder", sortOrder);
            productListBundle.putInt("location", location);
            // This screen always sends visitid -1 and an empty date.
            productListBundle.putInt("visitid", -1);
            productListBundle.putInt("customerid", customerId);
            productListBundle.putString("date", "");

            Bundle args = new Bundle();
            // The fragment receives its settings nested under the tag key, not as top-level
            // arguments.
            args.putBundle(TAG_PRODUCTLIST, productListBundle);
            frag_ProductList = new ProductListFragment();
            frag_ProductList.setArguments(args);
            transaction1.add(R.id.fmProductList, frag_ProductList, TAG_PRODUCTLIST);
            transaction1.commit();
        }
    }
}
