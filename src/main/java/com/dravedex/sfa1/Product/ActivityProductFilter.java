/*
 * Product-list filter screen backed by default shared preferences. The activity hosts
 * FilterPreferenceFragment, where the user edits the sort order, the product base, segment, group
 * and variant, and a van-only switch. The back and home buttons call savePreferences. The save
 * action skips savePreferences, leaves the edited values in place, and returns RESULT_OK. The
 * fragment fills each list from the database, with an "all" entry first, and narrows lower levels
 * when a higher level is chosen. The static sourceActivity field, taken from the intent, tells the
 * fragment whether to hide the van switch.
 */
package com.dravedex.sfa1.Product;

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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

import app.settings.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityProductFilter extends android.support.v7.app.AppCompatActivity {
    private String sortBy;
    private String productBase;
    private String productSegment;
    private String productGroup;
    private String productVariant;
    private boolean productVanOnly;

    /**
     * Static so the static nested fragment can read it. It holds the value from the last intent
     * that had extras, and an intent without extras leaves it unchanged.
     */
    private static String sourceActivity;

    /**
     * Writes the captured values back with apply, which saves asynchronously. Back and home both
     * come through here, so leaving that way discards changes made in the fragment.
     */
    private void savePreferences() {
        Context context = this;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(getString(R.string.pref_sortby_product_key), sortBy);
        editor.putString(getString(R.string.pref_productbase_key), productBase);
        editor.putString(getString(R.string.pref_productsegment_key), productSegment);
        editor.putString(getString(R.string.pref_productgroup_key), productGroup);
        editor.putString(getString(R.string.pref_productvariant_key), productVariant);
        editor.putBoolean(getString(R.string.pref_productvan_key), productVanOnly);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Must run before super.onBackPressed, which finishes the activity.
        savePreferences();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys used here must match those read back in onCreate.
        outState.putString("sortBy", sortBy);
        outState.putString("productBase", productBase);
        outState.putString("productSegment", productSegment);
        outState.putString("productGroup", productGroup);
        outState.putString("productVariant", productVariant);
        outState.putBoolean("productVanOnly", productVanOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_productfilter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) sourceActivity = extras.getString("activity");

        Toolbar toolbar = (Toolbar) findViewById(R.id.filter_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setTitle(R.string.filter);

        // The fragment's onCreate reads sourceActivity, which is set above, before the
        // transaction's commit takes effect.
        getFragmentManager().beginTransaction().replace(R.id.fmProductFilter, new FilterPreferenceFragment()).commit();

        Context context = getApplicationContext();

        // Snapshot taken when the screen opens, which savePreferences uses to undo edits.
        // A recreated activity keeps the snapshot from its first opening.
        if (savedInstanceState != null) {
            sortBy = savedInstanceState.getString("sortBy");
            productBase = savedInstanceState.getString("productBase");
            productSegment = savedInstanceState.getString("productSegment");
            productGroup = savedInstanceState.getString("productGroup");
            productVariant = savedInstanceState.getString("productVariant");
            productVanOnly = savedInstanceState.getBoolean("productVanOnly");
            return;
        }
        sortBy = PreferenceHelper.getPreference(context, getString(R.string.pref_sortby_product_key));
        productBase = PreferenceHelper.getPreference(context, getString(R.string.pref_productbase_key));
        productSegment = PreferenceHelper.getPreference(context, getString(R.string.pref_productsegment_key));
        productGroup = PreferenceHelper.getPreference(context, getString(R.string.pref_productgroup_key));
        productVariant = PreferenceHelper.getPreference(context, getString(R.string.pref_productvariant_key));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The van-only value defaults to false when it was never stored.
        productVanOnly = sharedPreferences.getBoolean(getString(R.string.pref_productvan_key), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button, shown as a clear icon, behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.actionbar_savefilter:
                // The result intent carries no extras; the chosen filter lives only in the
                // preferences the fragment has already stored.
                setResult(RESULT_OK, new Intent(this, ActivityProductList.class));
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Edits the five list preferences through one change listener; the reset preference gets its
     * own click listener. context is the application context, and database is opened once in
     * onCreate and used by every list query.
     */
    public static class FilterPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        private SQLiteDatabase database;
        private Context context;

        /**
         * Narrows again from the stored base, segment and group, in that order. Each level
         * replaces the condition instead of adding to it, so the most specific one loads last.
         * Example: with base 3 and segment 7 stored, segments, groups and variants are first
         * loaded for base 3. Groups and variants are then reloaded for segment 7 alone. If group 5
         * is also stored, variants end up filtered by group 5.
         */
        private void updateDependentFilters() {

            String productBase = PreferenceHelper.getPreference(context, getString(R.string.pref_productbase_key));
            String productSegment = PreferenceHelper.getPreference(context, getString(R.string.pref_productsegment_key));
            String productGroup = PreferenceHelper.getPreference(context, getString(R.string.pref_productgroup_key));

            String extraCondition = "";

            // A level is skipped when it holds the "all" entry or is blank. Otherwise its stored
            // id is inserted into the SQL as it stands.
            if (!productBase.equals(getString(R.string.all)) && (productBase.trim().length() > 0)) {
                extraCondition = " AND productbaseid = " + productBase;
                loadProductSegments(extraCondition);
                loadProductGroups(extraCondition);
                loadProductVariants(extraCondition);
            }

            if (!productSegment.equals(getString(R.string.all)) && (productSegment.trim().length() > 0)) {
                extraCondition = " AND productsegmentid = " + productSegment;
                loadProductGroups(extraCondition);
                loadProductVariants(extraCondition);
            }

            if (!productGroup.equals(getString(R.string.all)) && (productGroup.trim().length() > 0)) {
                extraCondition = " AND productgroupid = " + productGroup;
                loadProductVariants(extraCondition);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.prefs_filter_product);

            context = this.getActivity().getApplicationContext();
            database = new DatabaseHelper(context).openDatabase(context);

            // Only the "vansales" source hides the van-only switch; the stored van value itself is
            // not changed.
            if (sourceActivity != null) {
                if (sourceActivity.equals("vansales")) {
                    Preference product_van_filter_switch = findPreference(getString(R.string.pref_productvan_key));
                    getPreferenceScreen().removePreference(product_van_filter_switch);
                }
            }

            // Unfiltered lists are loaded first so every list preference has entries before
            // summaries are set and before any narrowing.
            loadProductBases("");
            loadProductSegments("");
            loadProductGroups("");
            loadProductVariants("");

            Preference resetPreference = findPreference(getString(R.string.pref_reset_productfilter_key));
            resetPreference.setOnPreferenceClickListener(new FilterPreferenceClickListener(this));

            // initPreference replays each stored value through onPreferenceChange, setting
            // summaries and narrowing lists. In this order, base and then segment are handled
            // after group. As a result, variants would be left filtered by segment, not group, so
            // updateDependentFilters runs afterwards.
            initPreference(findPreference(getString(R.string.pref_sortby_product_key)));
            initPreference(findPreference(getString(R.string.pref_productgroup_key)));
            initPreference(findPreference(getString(R.string.pref_productvariant_key)));
            initPreference(findPreference(getString(R.string.pref_productbase_key)));
            initPreference(findPreference(getString(R.string.pref_productsegment_key)));

            updateDependentFilters();
        }

        /**
         * Called both for user edits and, from initPreference, with stored values. A non-empty
         * value sets the summary to "%s", which ListPreference replaces with the selected entry's
         * label. An empty value keeps the previous summary. It then reloads the lists below the
         * changed level. It always returns true, so the new value is stored.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            String stringValue = newValue.toString();
            CharSequence sumChr = preference.getSummary();
            String summary = "";
            String extraCondition = "";

            if (sumChr != null) {
                summary = sumChr.toString();
            }

            if (stringValue.length() > 0) {
                preference.setSummary("%s");
            } else {
                preference.setSummary(summary);
            }

            if (stringValue.equals("")) {
                preference.setSummary(summary);
            }

            if (!stringValue.trim().isEmpty() && stringValue.trim().length() > 0) {
                // Example: choosing base 4 builds " AND productbaseid = 4" and reloads segments,
                // groups and then variants limited to base 4. Choosing "all" reloads them
                // unfiltered.
                if (preference.getKey().equals(getString(R.string.pref_productbase_key))) {
                    if (!stringValue.equals(getString(R.string.all))) {
                        extraCondition = " AND productbaseid = " + newValue;
                    }
                    loadProductSegments(extraCondition);
                    loadProductGroups(extraCondition);
                } else if (preference.getKey().equals(getString(R.string.pref_productsegment_key))) {
                    if (!stringValue.equals(getString(R.string.all))) {
                        extraCondition = " AND productsegmentid = " + newValue;
                    }
                    loadProductGroups(extraCondition);
                } else if (preference.getKey().equals(getString(R.string.pref_productgroup_key))) {
                    if (!stringValue.equals(getString(R.string.all))) {
                        extraCondition = " AND productgroupid = " + newValue;
                    }
                } else {
                    // Sort order, variant and any other key change no lists, so the method returns
                    // here before the variant reload.
                    return true;
                }
                // Reached for base, segment and group changes; a group change reloads only
                // variants.
                loadProductVariants(extraCondition);
            }

            return true;
        }

        /**
         * Registers this fragment as the listener and replays the stored string, or "" when the
         * key is unset. The key must exist in the preferences XML, because a null preference would
         * throw here.
         */
        private void initPreference(Preference preference) {
            preference.setOnPreferenceChangeListener(this);
            onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }

        /**
         * Rebuilds a list preference from a query whose columns are id, long name and short name.
         * The first entry is the "all" string, used as both label and value, and the filter code
         * compares against it. Group and variant labels are the long name when isApp021Enabled is
         * true, and "short - long" otherwise. Base and segment labels always use the long name.
         * Example: the group row (12, Juice, JC) gives the label "JC - Juice" with the value 12
         * when the setting is off.
         */
        private void loadListPreference(String query, String preferenceKey) {
            ListPreference listPreference = (ListPreference) findPreference(preferenceKey);
            List<CharSequence> entries = new ArrayList<>();
            List<CharSequence> entryValues = new ArrayList<>();
            entries.add(getString(R.string.all));
            entryValues.add(getString(R.string.all));

            Cursor cursor;
            cursor = database.rawQuery(query, null);
            // An empty result leaves only the "all" entry.
            if (cursor.moveToFirst() && (cursor.getCount() != 0)) {
                while (!cursor.isAfterLast()) {
                    String name = preferenceKey.equals(getString(R.string.pref_productgroup_key)) || preferenceKey.equals(getString(R.string.pref_productvariant_key)) ? AppSettingsChecker.isApp021Enabled(context) ? cursor.getString(1) : cursor.getString(2) + " - " + cursor.getString(1) : cursor.getString(1);
                    entries.add(name);
                    entryValues.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            if (!cursor.isClosed()) cursor.close();

            CharSequence[] entriesArr = entries.toArray(new CharSequence[entries.size()]);
            CharSequence[] entryValuesArr = entryValues.toArray(new CharSequence[entryValues.size()]);

            listPreference.setEntries(entriesArr);
            listPreference.setEntryValues(entryValuesArr);
        }

        /**
         * Lists only bases that some product row refers to. extraCondition follows the IN clause.
         * Rows are sorted by long name when isApp021Enabled is true, and otherwise by short name
         * and then long name.
         */
        private void loadProductBases(String extraCondition) {
            String query = "SELECT productbaseid, lname, sname FROM pbase" +
                    " WHERE productbaseid IN (SELECT productbaseid FROM product) " + extraCondition +
                    (AppSettingsChecker.isApp021Enabled(context)?" ORDER BY lname":" ORDER BY sname, lname");
            loadListPreference(query, getString(R.string.pref_productbase_key));
        }

        /**
         * Same query shape as for bases. A narrowed call adds a productbaseid test to the outer
         * query, so psegment must have that column.
         */
        private void loadProductSegments(String extraCondition) {
            String query = "SELECT productsegmentid, lname, sname FROM psegment" +
                    " WHERE productsegmentid IN (SELECT productsegmentid FROM product) " + extraCondition +
                    (AppSettingsChecker.isApp021Enabled(context)?" ORDER BY lname":" ORDER BY sname, lname");
            loadListPreference(query, getString(R.string.pref_productsegment_key));
        }

        /**
         * Narrowed calls test productbaseid or productsegmentid on pgroup itself, so both columns
         * must exist there.
         */
        private void loadProductGroups(String extraCondition) {
            String query = "SELECT productgroupid, lname, sname FROM pgroup" +
                    " WHERE productgroupid IN (SELECT productgroupid FROM product) " + extraCondition +
                    (AppSettingsChecker.isApp021Enabled(context)?" ORDER BY lname":" ORDER BY sname, lname");
            loadListPreference(query, getString(R.string.pref_productgroup_key));
        }

        /**
         * Narrowed calls may test the base, segment or group id on pvariant, so all three columns
         * must exist there.
         */
        private void loadProductVariants(String extraCondition) {
            String query = "SELECT productvariantid, lname, sname FROM pvariant" +
                    " WHERE productvariantid IN (SELECT productvariantid FROM product) " + extraCondition +
                    (AppSettingsChecker.isApp021Enabled(context)?" ORDER BY lname":" ORDER BY sname, lname");
            loadListPreference(query, getString(R.string.pref_productvariant_key));
        }
    }
}
