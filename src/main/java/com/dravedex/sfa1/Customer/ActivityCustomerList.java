/*
 * Runs the customer list screen, with its search, sort, route-date, area and state filters.
 * onCreate reads the "activity" extra and sets the toolbar. For any value other than
 * "customerinfo" it also shows and fills the route date spinner, and in both modes it then fills
 * the area and state spinners from the local database. Each filter input (a spinner selection, a
 * search text change, the sort toggle) stores its value in this activity's fields or in default
 * shared preferences, then calls reloadList, which swaps in a new list fragment built from the
 * current field values. onResume reloads the list every time, and rebuilds the area and state
 * spinners only after the filter screen returns RESULT_OK.
 */
package com.dravedex.sfa1.Customer;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ActivityCustomerList extends AppCompatActivity {

    /**
     * Set from the launching intent's "activity" extra; it picks the title, decides whether the
     * route row is shown, and is passed on to the list fragment.
     */
    private String activityName;
    private DatabaseHelper dbHelper;
    private Spinner routeSpinner;
    /**
     * routeDate is written by RouteSpinnerListener and stays null when the route spinner is never
     * loaded; today is set once in onCreate as yyyy-MM-dd and is used as the route date for the
     * two fixed spinner entries.
     */
    String routeDate,today;
    /**
     * Written by CustomerSearchQueryListener; it starts empty, so the first reload runs with no
     * search text.
     */
    String searchText = "";
    /**
     * Starts false and flips on each tap of the sort menu item before the list is rebuilt.
     */
    private Boolean sortAscending = false;
    /**
     * Set in onActivityResult for request 7000, then read and cleared in onResume.
     */
    private Boolean filterChanged = false;

    /**
     * Builds the spinner entries as two fixed labels followed by every RouteDate from the cursor,
     * in cursor order; for example, three dates give five entries, and position 2 holds the first
     * date. RouteSpinnerListener compares labels to tell the fixed entries from real dates.
     */
    private void loadRouteSpinner() {
        routeSpinner = (Spinner) findViewById(R.id.spinnerRoute);
        DatabaseHelper sfaDataHelper = new DatabaseHelper(this);

        Cursor cursorDateSelect = sfaDataHelper.getRouteDates(6, UserSession.getInstance().getSalesmanId());

        ArrayList<String> stringDateArray = new ArrayList<>();
        stringDateArray.add(getString(R.string.show_all));
        stringDateArray.add(getString(R.string.miss_call));

        // 3 is the same value RouteSpinnerListener sets for the show-all entry, which is the
        // spinner's first item.
        AppSettings.getInstance().setSalesmanId(3);

        if(cursorDateSelect.getCount() > 0) {
            cursorDateSelect.moveToFirst();

            while (!cursorDateSelect.isAfterLast()) {
                String date = cursorDateSelect.getString(cursorDateSelect.getColumnIndex("RouteDate"));
                stringDateArray.add(date);
                cursorDateSelect.moveToNext();
            }
        }

        // All values have already been copied into the list, so the cursor can be closed before
        // the adapter is built.
        if (!cursorDateSelect.isClosed())cursorDateSelect.close();
        String[] stringDateToArray = stringDateArray.toArray(new String[stringDateArray.size()]);
        ArrayAdapter<String> Arrayadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, stringDateToArray);
        routeSpinner.setAdapter(Arrayadapter);

        routeSpinner.setOnItemSelectedListener(new RouteSpinnerListener(this));
    }

    /**
     * Keeps two parallel lists, labels for display and area ids for storage, so that index i means
     * the same area in both. Both start with the "all" string at index 0, which lets
     * AreaSpinnerListener turn a spinner position straight into an id. The query returns only
     * areas that at least one customer refers to, sorted by name.
     */
    private void loadAreaSpinner() {
        SQLiteDatabase db = dbHelper.openDatabase(this);

        TextView tvFilter = (TextView) findViewById(R.id.tvSubDistrictTitle);
        tvFilter.setText(R.string.title_area);

        final Spinner Spinner = (Spinner) findViewById(R.id.spSubDistrict);

        final ArrayList<String> stringUnitArray = new ArrayList();
        final ArrayList<String> stringValueUnitArray = new ArrayList();

        stringUnitArray.add(getString(R.string.all));
        stringValueUnitArray.add(getString(R.string.all));

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty default means no area has been stored; the spinner is moved only if the stored
        // id is still in the list.
        String selectedArea = sharedPrefs.getString(getString(R.string.pref_customerarea_key), "");
        String stateClause = "";

        String outleUnitQuery =
                "SELECT DISTINCT A.areaid, A.lname FROM area A JOIN customer C ON C.area = A.areaid WHERE A.areaid IN (SELECT area FROM customer) " + stateClause + " ORDER BY lname ASC";

        Cursor c = db.rawQuery(outleUnitQuery, null);
        if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
                stringUnitArray.add(c.getString(c.getColumnIndex("lname")));
                stringValueUnitArray.add(c.getString(c.getColumnIndex("areaid")));
                c.moveToNext();
            }
        }
        if (!c.isClosed())c.close();
        String[] stringUnitToArray = stringUnitArray.toArray(new String[stringUnitArray.size()]);
        ArrayAdapter<String> outletArrayadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, stringUnitToArray);
        Spinner.setAdapter(outletArrayadapter);

        Spinner.setOnItemSelectedListener(new AreaSpinnerListener(this, sharedPrefs, stringValueUnitArray));

        // Example: ids ["All", "12", "7"] with "7" stored give position 2. If the stored id is
        // missing, for instance because no customer uses that area any more, the spinner stays at
        // position 0.
        if (stringValueUnitArray.contains(selectedArea)) {
            int spinnerPosition = 0;
            for(int i = 0; i < stringValueUnitArray.size(); i++) {
                if(stringValueUnitArray.get(i).equals(selectedArea)) {
                    spinnerPosition = i;
                    break;
                }
            }
            Spinner.setSelection(spinnerPosition);
        }
    }

    /**
     * Same parallel-list pattern as loadAreaSpinner, applied to the state table: index 0 is the
     * "all" entry and the rest are states that some customer refers to.
     */
    private void loadStateSpinner() {
        SQLiteDatabase db = dbHelper.openDatabase(this);

        TextView tvFilter = (TextView) findViewById(R.id.tvDistrictTitle);
        tvFilter.setText(R.string.state);

        final Spinner stateSpinner = (Spinner) findViewById(R.id.spDistrict);

        final ArrayList<String> stringStateArray = new ArrayList();
        final ArrayList<String> stringValueStateArray = new ArrayList();

        stringStateArray.add(getString(R.string.all));
        stringValueStateArray.add(getString(R.string.all));

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String selectedState = sharedPrefs.getString(getString(R.string.pref_customerstate_key), "");

        String customerAreaClause = "";

        String customerStateQuery =
                "SELECT DISTINCT stateid, lname FROM state S JOIN customer C ON S.stateid = C.state WHERE stateid IN (SELECT state FROM customer) " + customerAreaClause + " ORDER BY lname ASC";

        Cursor c = db.rawQuery(customerStateQuery, null);
        if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
                stringStateArray.add(c.getString(c.getColumnIndex("lname")));
                stringValueStateArray.add(c.getString(c.getColumnIndex("stateid")));
                c.moveToNext();
            }
        }
        if (!c.isClosed())c.close();
        String[] stringStateToArray = stringStateArray.toArray(new String[stringStateArray.size()]);
        ArrayAdapter<String> stateArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stringStateToArray);
        stateSpinner.setAdapter(stateArrayAdapter);

        // Unlike the area listener, StateSpinnerListener looks up default shared preferences
        // itself on each selection.
        stateSpinner.setOnItemSelectedListener(new StateSpinnerListener(this, stringValueStateArray));

        // Example: ids ["All", "4"] with "4" stored select position 1; an id not in the list
        // leaves position 0.
        if (stringValueStateArray.contains(selectedState)) {
            int spinnerPosition = 0;

            for(int i = 0; i < stringValueStateArray.size(); i++) {
                if(stringValueStateArray.get(i).equals(selectedState)) {
                    spinnerPosition = i;
                    break;
                }
            }
            stateSpinner.setSelection(spinnerPosition);
        }
    }

    /**
     * Each call removes the fragment tagged CUSTOMER_LIST, if one exists, and commits a new
     * instance. Its arguments nest an inner bundle (activity, search, sortorder, routedate) under
     * the outer key CUSTOMER_LIST, so the fragment must read both levels. Area and state choices
     * are not in the bundle; they live only in shared preferences.
     */
    final void reloadList() {
        Fragment listFragment = getSupportFragmentManager().findFragmentByTag("CUSTOMER_LIST");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (listFragment != null) {
            ft.remove(listFragment);
        }

        Bundle bundleCustomerList = new Bundle();

        bundleCustomerList.putString("activity", activityName);
        bundleCustomerList.putString("search", searchText);
        bundleCustomerList.putBoolean("sortorder", sortAscending);
        bundleCustomerList.putString("routedate", routeDate);

        Bundle bundleCustomerFragment = new Bundle();
        bundleCustomerFragment.putBundle("CUSTOMER_LIST", bundleCustomerList);

        listFragment = new CustomerListFragment();
        listFragment.setArguments(bundleCustomerFragment);

        ft.replace(R.id.fmCustomerList, listFragment, "CUSTOMER_LIST");
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7000 is the request code of the customer filter screen
        if(requestCode == 7000){
            // Any result other than RESULT_OK, cancel included, clears the flag, so only a
            // confirmed filter change rebuilds the spinners.
            filterChanged = (resultCode == RESULT_OK);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){
        // The toolbar's home button is routed here, so it behaves like the system back key.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerlist);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        today = simpleDateFormat.format(calendar.getTime());

        dbHelper = new DatabaseHelper(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityName = extras.getString("activity");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.customer_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // "customerinfo" gives the customers title and keeps the route row hidden; any other value
        // shows the route row and loads the route spinner, which is the only place routeDate gets
        // set.
        if (activityName.equals("customerinfo")) {
            setTitle(R.string.customers);
        } else {
            setTitle(R.string.route);
            LinearLayout llRoute = (LinearLayout) findViewById(R.id.llRoute);
            llRoute.setVisibility(View.VISIBLE);
            loadRouteSpinner();
        }

        // Area and state spinners are loaded in both modes, after the route spinner when it is
        // used.
        loadAreaSpinner();
        loadStateSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_products, menu);

        MenuItem searchItem = menu.findItem(R.id.actionbar_search);

        // Every search text change goes to CustomerSearchQueryListener, which updates searchText
        // and rebuilds the list.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new CustomerSearchQueryListener(this, searchView));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionbar_sortorder:
                sortAscending = !sortAscending;
                reloadList();
                break;
            case R.id.actionbar_filter:
                Intent filterintent = new Intent(this, ActivityCustomerFilter.class);
                // 7000 matches the request code checked in onActivityResult.
                startActivityForResult(filterintent, 7000);
               break;
            default:break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        if (UserSession.getInstance().getSalesmanId() == 0){
            finish();
        }

        // The flag is cleared before the rebuild, so a later resume without a new OK result does
        // not rebuild the spinners again.
        if (filterChanged){
            filterChanged = false;

            loadAreaSpinner();
            loadStateSpinner();
        }

        // Runs on every resume, so returning from another screen shows a freshly built list.
        reloadList();

        super.onResume();
    }
}
