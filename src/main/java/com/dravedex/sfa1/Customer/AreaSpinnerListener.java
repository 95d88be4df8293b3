/*
 * Handles area spinner selections: it stores the area id at the chosen position in shared
 * preferences under the customer area key, then rebuilds the activity's customer list.
 */
package com.dravedex.sfa1.Customer;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class AreaSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final ActivityCustomerList list;
    private final SharedPreferences preferences;
    /**
     * Must line up index for index with the spinner's entries; index 0 holds the "all" string.
     */
    private final ArrayList areaIds;

    AreaSpinnerListener(ActivityCustomerList context, SharedPreferences sharedPrefs, ArrayList areaIds){
        this.list = context;
        this.preferences = sharedPrefs;
        this.areaIds = areaIds;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor e = preferences.edit();
        // Position indexes the id list directly, so choosing the first entry stores the "all"
        // string itself.
        e.putString(list.getString(R.string.pref_customerarea_key), (String) areaIds.get(position));
        e.apply();

        list.reloadList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
