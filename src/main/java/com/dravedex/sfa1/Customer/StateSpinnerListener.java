/*
 * Handles state spinner selections: it stores the state id at the chosen position in default
 * shared preferences under the customer state key, then rebuilds the activity's customer list.
 */
package com.dravedex.sfa1.Customer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class StateSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final ActivityCustomerList list;
    /**
     * Must line up index for index with the spinner's entries; index 0 holds the "all" string.
     */
    private final ArrayList stateIds;


    StateSpinnerListener(ActivityCustomerList list, ArrayList stateIds){
        this.list = list;
        this.stateIds = stateIds;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(list.getApplicationContext());
        SharedPreferences.Editor e = sharedPrefs.edit();
        // Position indexes the id list directly, so choosing the first entry stores the "all"
        // string itself.
        e.putString(list.getString(R.string.pref_customerstate_key), (String) stateIds.get(position));
        e.apply();

        list.reloadList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
