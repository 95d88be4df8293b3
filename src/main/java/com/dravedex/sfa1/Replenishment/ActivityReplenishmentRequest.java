/*
 * Builds a replenishment request: two spinners list product groups and variants, narrowed by the
 * product base, segment and group saved in default shared preferences, and a ProductListFragment
 * below them shows products using the current search text and sort order. productListPending
 * starts true and is cleared only at the end of loadProductVariants, which nothing in this class
 * calls, so refreshProductList does nothing until some other caller has loaded the variants once.
 * Returning from the filter screen with request code 7005 sets refreshOnResume, and onResume then
 * rebuilds the list. The back key, the toolbar home button and btnExit_click all go through
 * onBackPressed, which leaves at once when the basket is empty and otherwise asks
 * ClearBasketConfirmListener to confirm, which can end in onBasketCleared.
 */
package com.dravedex.sfa1.Replenishment;

import com.dravedex.sales.DialogFactory;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.DatabaseHelper;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.Product.ActivityProductFilter;
import com.dravedex.sfa1.Product.ProductListFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivityReplenishmentRequest extends android.support.v7.app.AppCompatActivity {

    // product filter variables
    String searchQuery = "";
    /**
     * Sent as "activity" both to ActivityProductFilter and to the product list fragment.
     */
    private String activityName = "replenishment";
    /**
     * Toggled by the sort menu item and copied into each fragment rebuild as "sortorder".
     */
    private Boolean sortAscending = false;
    private Boolean refreshOnResume = false;
    /**
     * Blocks refreshProductList until loadProductVariants has finished at least once.
     */
    private Boolean productListPending = true;
    DatabaseHelper dbHelper;

    public void btnExit_click(View view) {
        onBackPressed();
    }

    void onActionClicked() {
        // The checkout screen opens only when the basket has at least one row; with zero rows the
        // tap does nothing besides the log line.
        int rowCount =  dbHelper.countReplenishBasketRows();
        Log.d("row count", String.valueOf(rowCount));
        if(rowCount>0){
            Intent intent = new Intent(ActivityReplenishmentRequest.this, ActivityReplenishmentCheckout.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Saved filters are applied by the rebuild in onResume.
        if (requestCode == 7005 && resultCode == RESULT_OK) {
            // Only a flag is set here: onActivityResult runs before onResume, which performs the
            // rebuild.
            refreshOnResume = true;
        }
    }

    /**
     * Called once the basket is cleared on leaving: back to the list of requests.
     */
    void onBasketCleared() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().getSalesmanId() == 0) {
            // finish() does not return, so a pending refresh below may still run for a screen that
            // is closing.
            finish();
        }

        if(refreshOnResume) {
            refreshProductList();
            // The flag is cleared after the rebuild, so one filter result causes exactly one
            // refresh.
            refreshOnResume = false;
        }
    }

    // onBackPressed - confirm exit
    @Override
    public void onBackPressed() {
        Cursor basketLine = dbHelper.getReplenishBasketLines();
        // moveToFirst serves only as a non-empty test; the cursor is closed in both branches
        // before any dialog opens or the activity finishes.
        if (basketLine.moveToFirst()) {
            if(!basketLine.isClosed()) {
                basketLine.close();
            }
            ClearBasketConfirmListener handler = new ClearBasketConfirmListener(this);
            DialogFactory dialogFactory = new DialogFactory(this);
            Dialog dialog = dialogFactory.createDialog(
                    getResources().getString(R.string.title_confirmexit),
                    getResources().getString(R.string.msg_confirmexit),
                    getResources().getString(R.string.msg_confirm),
                    getResources().getString(R.string.cancel), "", false,
                    handler, null, null);
            dialog.show();

        } else {

            if(!basketLine.isClosed()) {
                basketLine.close();
            }
            // basket is empty, exit without confirmation
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replenishrequest);
        Toolbar toolBar = (Toolbar) findViewById(R.id.replenishment_toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.replenishrequest);

        dbHelper = new DatabaseHelper(this);
        // The checkout button's listener receives this activity, and onActionClicked performs the
        // basket check.
        findViewById(R.id.btnView).setOnClickListener(new RequestActionClickListener(this));
        loadProductGroups();

    }

    // load product group spinner
    private void loadProductGroups() {
        SQLiteDatabase db = dbHelper.openDatabase(this);
        Spinner spinner = (Spinner) findViewById(R.id.spProductGroup);
        List<String> spinnerArray = new ArrayList<String>();
        List<String> spinnerIds = new ArrayList<String>();

        // The "All" entry takes index 0 in both the label and id lists, so a spinner position maps
        // to the same index in spinnerIds.
        spinnerArray.add(getString(R.string.all));
        spinnerIds.add(getString(R.string.all));

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String selectedProductBase = sharedPrefs.getString(
                getString(R.string.pref_productbase_key), "");
        String selectedProductSegment = sharedPrefs.getString(getString(
                R.string.pref_productsegment_key), "");
        String selectedProductGroup = sharedPrefs.getString(
                getString(R.string.pref_productgroup_key), "");

        Cursor cursor = null;

        // filter conditions follow the closed sub-select
        String sql = "SELECT productgroupid, lname, sname "
                + "FROM pgroup "
                + "WHERE productgroupid IN (SELECT productgroupid "
                + "FROM product) ";
        String sqlWhere = "";

        // A saved value of "All" or "" adds no condition; base "3" with segment "All" appends "
        // AND productbaseid = 3".
        if (!selectedProductBase.equals(getString(R.string.all))
                && !selectedProductBase.isEmpty()) {
            sqlWhere += " AND productbaseid = "
                    + selectedProductBase;
        }
        if (!selectedProductSegment.equals(getString(R.string.all))
                && !selectedProductSegment.isEmpty()) {
            sqlWhere += " AND productsegmentid = "
                    + selectedProductSegment;
        }

        sql = sql + sqlWhere;

        if(AppSettingsChecker.isApp021Enabled(this)) {
            // With the setting on, labels are lname only; otherwise they read "sname - lname", for
            // example "BV - Beverages", sorted by sname first.
            sql +=  " ORDER BY lname";
        } else {
            sql +=  " ORDER BY sname, lname";
        }
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                spinnerArray.add(
                    AppSettingsChecker.isApp021Enabled(this)?
                        cursor.getString(cursor.
                                getColumnIndex("lname")):
                        cursor.getString(cursor.
                                getColumnIndex("sname")) + " - " +
                                cursor.getString(cursor.
                                        getColumnIndex("lname")));
                spinnerIds.add(cursor.getString(cursor.getColumnIndex("productgroupid")));
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        String[] spinnerString = spinnerArray.toArray(new String[spinnerArray
                .size()]);
        spinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, spinnerString));
        // The listener gets the preferences and the id list so it can turn a chosen position into
        // a group id.
        spinner
                .setOnItemSelectedListener(new ProductGroupSelectedListener(
                        this, sharedPrefs,
                        (ArrayList) spinnerIds));
        // A saved group id missing from the list, or never saved, leaves the spinner at index 0
        // ("All").
        if (spinnerIds.contains(selectedProductGroup)) {
            int itemToSet = 0;
            // The contains check above guarantees this loop finds a match, so itemToSet is never
            // left at its default by mistake.
            for (int i = 0; i < spinnerIds.size(); i++) {
                if (spinnerIds.get(i).equals(selectedProductGroup)) {
                    itemToSet = i;
                    break;
                }
            }
            spinner.setSelection(itemToSet);
        }
    }

    final void loadProductVariants() {
        SQLiteDatabase db = dbHelper.openDatabase(this);

        Spinner spinner = (Spinner) findViewById(R.id.spProductVariant);

        List<String> spinnerArray = new ArrayList<String>();
        List<String> spinnerIds = new ArrayList<String>();

        spinnerArray.add(getString(R.string.all));
        spinnerIds.add(getString(R.string.all));

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String selectedProductBase = sharedPrefs.getString(
                getString(R.string.pref_productbase_key), "");
        String selectedProductSegment = sharedPrefs.getString(getString(
                R.string.pref_productsegment_key), "");
        String selectedProductGroup = sharedPrefs.getString(
                getString(R.string.pref_productgroup_key), "");
        // Unlike the group spinner, the saved group also narrows the variants, so the variant list
        // follows the chosen group.
        String selectedProductVariant = sharedPrefs.getString(getString(R.string.pref_productvariant_key), "");

        Cursor cursor = null;

        // filter conditions follow the closed sub-select
        String sql = "SELECT productvariantid, lname, sname "
                + "FROM pvariant "
                + "WHERE productvariantid IN (SELECT productvariantid "
                + "FROM product) ";

        String sqlWhere = "";

        if (!selectedProductBase.equals(getString(R.string.all))
                && !selectedProductBase.isEmpty()) {
            sqlWhere += " AND productbaseid = "
                    + selectedProductBase;
        }
        if (!selectedProductSegment.equals(getString(R.string.all))
                && !selectedProductSegment.isEmpty()) {
            sqlWhere += " AND productsegmentid = "
                    + selectedProductSegment;
        }

        // Group "7" adds " AND productgroupid = 7" after any base and segment conditions.
        if (!selectedProductGroup.equals(getString(R.string.all))
                && !selectedProductGroup.isEmpty()) {
            sqlWhere += " AND productgroupid = "
                    + selectedProductGroup;
        }

        sql = sql + sqlWhere;

        if(AppSettingsChecker.isApp021Enabled(this)) {
            sql +=  " ORDER BY lname";
        } else {
            sql +=  " ORDER BY sname, lname";
        }
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                spinnerArray.add(
                        AppSettingsChecker.isApp021Enabled(this)?
                                cursor.getString(cursor.
                                        getColumnIndex("lname")):
                                cursor.getString(cursor.
                                        getColumnIndex("sname")) + " - " +
                                        cursor.getString(cursor.
                                                getColumnIndex("lname")));
                spinnerIds.add(cursor.getString(cursor.getColumnIndex("productvariantid")));
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        String[] spinnerString = spinnerArray.toArray(new String[spinnerArray
                .size()]);
        spinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, spinnerString));
        // This listener gets only the id list, not the preferences object passed to the group
        // listener.
        spinner.setOnItemSelectedListener(new ProductVariantSelectedListener(
                this, (ArrayList) spinnerIds));
        if (spinnerIds.contains(selectedProductVariant)) {
            int itemToSet = 0;
            for (int i = 0; i < spinnerIds.size(); i++) {
                if (spinnerIds.get(i).equals(selectedProductVariant)) {
                    itemToSet = i;
                    break;
                }
            }
            spinner.setSelection(itemToSet);
        }
        // Cleared only after the spinner is filled and its selection restored, so the first list
        // rebuild comes after both filters are set.
        productListPending = false;
    }

    final void refreshProductList() {

        if(!productListPending) {
            // Begin the transaction
            android.support.v4.app.Fragment frg = null;
            frg = this.getSupportFragmentManager().findFragmentByTag("PRODUCT_LIST");
            android.support.v4.app.FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            // The old fragment is removed and the new one added in one transaction, so at most one
            // fragment tagged "PRODUCT_LIST" stays in fmProductList.
            if (null != frg) {
                ft.remove(frg);
            }
            Bundle fragment1Args = new Bundle();

            // Each rebuild snapshots searchQuery and sortAscending. Later changes to them appear
            // only after another refreshProductList call.
            fragment1Args.putString("activity", activityName);
            fragment1Args.putString("search", searchQuery);
            fragment1Args.putBoolean("sortorder", sortAscending);

            Bundle args = new Bundle();
            // The fragment's settings sit one level down, in a bundle stored under the key
            // "PRODUCT_LIST".
            args.putBundle("PRODUCT_LIST", fragment1Args);

            android.support.v4.app.Fragment fr =
                    new ProductListFragment();
            fr.setArguments(args);
            ft.add(R.id.fmProductList, fr, "PRODUCT_LIST");
            // commit() schedules the transaction instead of running it at once, so the old
            // fragment may still be found until the main thread processes it.
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_products, menu);
        // Add menu handler for "searchView"
        SearchView searchView = (SearchView) menu
                .findItem(R.id.actionbar_search).getActionView();
        // The search listener gets both the activity and the view, so it can update searchQuery
        // and start a rebuild.
        searchView
                .setOnQueryTextListener(new SearchQueryListener(this,
                        searchView));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Bundle bundle;

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.actionbar_filter:
                bundle = new Bundle();
                bundle.putString("activity", activityName);
                Intent intent = new Intent(this, ActivityProductFilter.class);
                intent.putExtras(bundle);
                // The result comes back through onActivityResult with the same code, 7005.
                startActivityForResult(intent, 7005);
                return true;
            case R.id.actionbar_sortorder:
                if (sortAscending) {
                    sortAscending = false;
                } else {
                    sortAscending = true;
                }
                // Unlike a filter change, the new sort order takes effect at once, but only when
                // productListPending is already false.
                this.refreshProductList();
                return true;
            case android.R.id.home:
                // back button
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
