/*
 * Edits customer list filters (sort order, area, state, postcode, district, sub-district) on a
 * preference screen backed by the default SharedPreferences. On entry the activity takes a
 * snapshot of the stored filter values. The back and home actions write that snapshot back, which
 * undoes any edits; the save menu action finishes with RESULT_OK and keeps the edits. The nested
 * fragment fills each list from customer data in SQLite. Choosing a state or district reloads the
 * district and sub-district lists, so those lists only offer places that match the choice.
 */
package com.dravedex.sfa1.Customer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import app.settings.PreferenceHelper;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityCustomerFilter extends AppCompatActivity {
    /**
     * Static, so the value read from the "activity" extra is shared by all instances and outlives
     * this one.
     */
    private static String sourceActivity;
    private String sortBy;
    private String area;
    private String state;
    private String postcode;
    private String district;
    private String subDistrict;

    /**
     * PreferenceFragment stores each change in the default preferences as soon as it is made.
     * Writing the snapshot fields back therefore restores the values the user had on entry.
     */
    private void saveFilters() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(getString(R.string.pref_sortby_customer_key), this.sortBy);
        editor.putString(getString(R.string.pref_customerarea_key), this.area);
        editor.putString(getString(R.string.pref_customerstate_key), this.state);
        editor.putString(getString(R.string.pref_customerpostcode_key), this.postcode);
        editor.putString(getString(R.string.pref_customerdistrict_key), this.district);
        editor.putString(getString(R.string.pref_customersubdistrict_key), this.subDistrict);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Back discards edits. Only the save menu item keeps them.
        saveFilters();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerfilter);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ActivityCustomerFilter.sourceActivity = extras.getString("activity");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.filter_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setTitle(R.string.filter);

        // The fragment is replaced on every onCreate, including after recreation, so its lists are
        // rebuilt from the database each time.
        getFragmentManager().beginTransaction().replace(R.id.fmCustomerList, new CustomerFilterFragment()).commit();

        // Snapshot taken once per visit and kept across recreation; saveFilters restores exactly
        // these values.
        if (savedInstanceState != null) {
            this.sortBy = savedInstanceState.getString("sortBy");
            this.area = savedInstanceState.getString("area");
            this.state = savedInstanceState.getString("state");
            this.postcode = savedInstanceState.getString("postcode");
            this.district = savedInstanceState.getString("district");
            this.subDistrict = savedInstanceState.getString("subDistrict");
            return;
        }
        // On a first start the snapshot comes from the stored preferences, so it holds the values
        // the user had before editing.
        this.sortBy = PreferenceHelper.getPreference(getApplicationContext(), getString(R.string.pref_sortby_customer_key));
        this.area = PreferenceHelper.getPreference(getApplicationContext(), getString(R.string.pref_customerarea_key));
        this.state = PreferenceHelper.getPreference(getApplicationContext(), getString(R.string.pref_customerstate_key));
        this.postcode = PreferenceHelper.getPreference(getApplicationContext(), getString(R.string.pref_customerpostcode_key));
        this.district = PreferenceHelper.getPreference(getApplicationContext(), getString(R.string.pref_customerdistrict_key));
        this.subDistrict = PreferenceHelper.getPreference(getApplicationContext(), getString(R.string.pref_customersubdistrict_key));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the snapshot, not the current preference values, so a cancel after rotation still
        // restores the values from before the screen opened.
        super.onSaveInstanceState(outState);
        outState.putString("sortBy", this.sortBy);
        outState.putString("area", this.area);
        outState.putString("state", this.state);
        outState.putString("postcode", this.postcode);
        outState.putString("district", this.district);
        outState.putString("subDistrict", this.subDistrict);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar close icon behaves like back and discards the edits.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (i != R.id.actionbar_savefilter) {
            return super.onOptionsItemSelected(item);
        } else {
            // Finishes without calling saveFilters, so the edits already stored by the fragment
            // remain in effect.
            setResult(RESULT_OK, new Intent(this, ActivityCustomerList.class));
            finish();
            return true;
        }
    }

    /**
     * Preference screen for the filters. It keeps an open database so the list choices can be
     * rebuilt whenever the state or district changes.
     */
    public static class CustomerFilterFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        private Context context;
        private SQLiteDatabase database;

        /**
         * Narrows the dependent lists to the stored selections. With state "3" and district "12",
         * districts are filtered by stateid 3, and sub-districts first by stateid 3 and then by
         * districtid 12. The last call wins because populateList rebuilds the list from scratch.
         */
        private void updateFilterLists() {
            String states = PreferenceHelper.getPreference(context, getString(R.string.pref_customerstate_key));
            String districts = PreferenceHelper.getPreference(context, getString(R.string.pref_customerdistrict_key));
            // The stored value equals the localized "All" string when nothing is selected, because
            // populateList uses that string as the value of the first entry.
            if (!states.equals(getString(R.string.all))) {
                if (states.trim().length() > 0) {
                    loadDistricts(" AND stateid = " + states);
                    loadSubdistricts(" WHERE stateid = " + states);
                }
            }
            if (!districts.equals(getString(R.string.all))) {
                if (districts.trim().length() > 0) {
                    loadSubdistricts(" WHERE districtid = " + districts);
                }
            }
        }

        /**
         * Registers the change listener, then calls it once with the stored value, or "" if none
         * is stored. The summary and any dependent lists then match the stored state before the
         * user touches anything.
         */
        private void bindPreference(Preference preference) {
            preference.setOnPreferenceChangeListener(this);
            onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }

        private void loadAreas(String filter) {
            // The join with customer limits the list to areas that have at least one customer. The
            // filter is appended after a WHERE clause, so a non-empty filter must begin with "
            // AND".
            String strSQL = "SELECT DISTINCT A.areaid, A.lname FROM area A JOIN customer C ON C.area = A.areaid " + "WHERE A.areaid IN (SELECT area FROM customer) " + filter + " ORDER BY lname ASC";
            populateList(strSQL, getString(R.string.pref_customerarea_key));
        }

        /**
         * Rebuilds the list whose key is preferenceKey from query. An empty query,
         * or one with no rows, leaves only the "All" entry.
         */
        private void populateList(String query, String preferenceKey) {
            ListPreference listPreference = (ListPreference) findPreference(preferenceKey);
            List<String> entries = new ArrayList<>();
            List<String> entryValues = new ArrayList<>();

            // The first entry's label and value are both the "All" string. Rows (5,"North") and
            // (7,"South") give the labels [All, North, South] and the values [All, 5, 7].
            entries.add(getString(R.string.all));
            entryValues.add(getString(R.string.all));

            if (!query.isEmpty() && query != null) {
                Cursor cursor = database.rawQuery(query, null);
                if (cursor.moveToFirst() && cursor.getCount() != 0) {
                    while (!cursor.isAfterLast()) {
                        // Column 1 holds the label, column 0 the value
                        entries.add(cursor.getString(1));
                        entryValues.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
                // Closed whether or not the query returned rows.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            CharSequence[] areaArray = entries.toArray(new CharSequence[entries.size()]);
            CharSequence[] idArray = entryValues.toArray(new CharSequence[entryValues.size()]);

            // Replaces both arrays together so that labels and values stay aligned by index.
            listPreference.setEntries(areaArray);
            listPreference.setEntryValues(idArray);
        }

        private void loadDistricts(String filter) {
            // The filter follows an existing WHERE clause, so callers pass " AND stateid = X".
            String strSQL = "SELECT DISTINCT D.districtid, D.lname FROM district D JOIN customer C ON C.districtid = D.districtid " + "WHERE stateid IN (SELECT stateid FROM state) " + filter + " ORDER BY lname ASC";
            populateList(strSQL, getString(R.string.pref_customerdistrict_key));
        }

        private void loadPostcodes(String filter) {
            // Selects poscode twice, so each entry's label and value are the same postcode.
            String strPostcodeSQL = "SELECT DISTINCT poscode, poscode FROM customer WHERE poscode IN (SELECT poscode FROM customer) " + filter + " ORDER BY poscode ASC";
            populateList(strPostcodeSQL, getString(R.string.pref_customerpostcode_key));
        }

        private void loadStates(String filter) {
            // Lists only states referenced by some customer. The fragment calls this with an empty
            // filter only.
            String strSQL = "SELECT DISTINCT stateid, lname FROM state S JOIN customer C ON S.stateid = C.state " + "WHERE stateid IN (SELECT state FROM customer) " + filter + " ORDER BY lname ASC";
            populateList(strSQL, getString(R.string.pref_customerstate_key));
        }

        private void loadSubdistricts(String filter) {
            // The filter goes inside the subquery on district. Callers pass " WHERE stateid = X"
            // or " WHERE districtid = X", and "" lists every sub-district that has customers.
            String strSQL = "SELECT DISTINCT SD.subdistrictid, SD.lname FROM subdistrict SD " + " JOIN customer C ON C.subdistrictid = SD.subdistrictid WHERE SD.districtid IN (SELECT districtid FROM district " + filter + ") ORDER BY lname ASC";
            populateList(strSQL, getString(R.string.pref_customersubdistrict_key));
        }

        public void onCreate(Bundle savedBundleInstanceState) {
            super.onCreate(savedBundleInstanceState);
            addPreferencesFromResource(R.xml.prefs_filter_customer);
            // The application context is used for preference lookups and for opening the database.
            context = getActivity().getApplicationContext();
            DatabaseHelper helper = new DatabaseHelper(context);
            database = helper.openDatabase(context);

            String parameter = "";
            // Every list is first filled with all values so that each stored selection has a
            // matching entry. The "%s" summary set during binding can then show that entry's
            // label.
            loadAreas(parameter);
            loadStates(parameter);
            loadPostcodes(parameter);
            loadDistricts(parameter);
            loadSubdistricts(parameter);

            // The reset click handling is given to a FilterPreferenceClickListener that holds this
            // fragment.
            Preference resetButton = findPreference(getString(R.string.pref_reset_customerfilter_key));
            resetButton.setOnPreferenceClickListener(new FilterPreferenceClickListener(this));

            Preference sortBy = findPreference(getString(R.string.pref_sortby_customer_key));
            // Binding state and district already reloads the dependent lists once.
            // updateFilterLists below applies the same narrowing from the stored values.
            bindPreference(sortBy);
            Preference area = findPreference(getString(R.string.pref_customerarea_key));
            bindPreference(area);
            Preference state = findPreference(getString(R.string.pref_customerstate_key));
            bindPreference(state);
            Preference postCode = findPreference(getString(R.string.pref_customerpostcode_key));
            bindPreference(postCode);
            Preference district = findPreference(getString(R.string.pref_customerdistrict_key));
            bindPreference(district);
            Preference subDistrict = findPreference(getString(R.string.pref_customersubdistrict_key));
            bindPreference(subDistrict);

            // Runs last, after every list has been filled, so the narrowed lists replace the
            // unfiltered ones.
            updateFilterLists();
        }

        public boolean onPreferenceChange(Preference preference, Object entry) {
            String value = entry.toString();
            // The existing summary is kept so that an empty value can restore it instead of
            // showing "%s" with no selection.
            CharSequence label = preference.getSummary();
            String summary;
            if (label != null) {
                summary = label.toString();
            } else {
                summary = "";
            }

            if (value.length() > 0) {
                // For a ListPreference, "%s" makes the summary show the label of the selected
                // entry.
                preference.setSummary("%s");
            } else {
                preference.setSummary(summary);
            }
            if (value.equals("")) {
                preference.setSummary(summary);
            }

            // Only non-blank values trigger reloads. Blank values fall through and are accepted.
            if (!value.trim().isEmpty() && value.trim().length() > 0) {
                String filter = "";
                if (preference.getKey().equals(getString(R.string.pref_customerstate_key))) {
                    // Choosing "All" leaves filter empty, so both dependent lists are rebuilt
                    // unfiltered.
                    if (!value.equals(getString(R.string.all))) {
                        // The entry is inserted into the SQL as is. State 4 gives " AND stateid =
                        // 4" for districts and then " WHERE stateid = 4" for sub-districts.
                        filter = " AND stateid = " + entry;
                    }
                    loadDistricts(filter);
                    if (!value.equals(getString(R.string.all))) {
                        filter = " WHERE stateid = " + entry;
                    }
                    loadSubdistricts(filter);
                } else if (preference.getKey().equals(getString(R.string.pref_customerdistrict_key))) {
                    if (!value.equals(getString(R.string.all))) {
                        // District 12 narrows sub-districts with " WHERE districtid = 12". A
                        // district choice never changes the district list itself.
                        filter = " WHERE districtid = " + entry;
                    }
                    loadSubdistricts(filter);
                } else {
                    // Other keys, such as sort order, area and postcode, have no dependent lists.
                    return true;
                }
            }
            // Returning true lets the preference store the new value.
            return true;
        }
    }
}
