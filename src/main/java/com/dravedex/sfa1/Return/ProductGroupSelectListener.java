/*
 * Stores the chosen product group in the shared preferences it was given, then has the activity
 * react through onProductGroupChanged.
 */
package com.dravedex.sfa1.Return;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class ProductGroupSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityReturnProductMain activity;
    final SharedPreferences preferences;
    final ArrayList groups;

    ProductGroupSelectListener(ActivityReturnProductMain activity, SharedPreferences preferences, ArrayList groups) {
        this.activity = activity;
        this.preferences = preferences;
        this.groups = groups;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        SharedPreferences.Editor editor = preferences.edit();
        // The spinner position indexes groups directly, so groups must hold Strings in the same
        // order as the spinner's entries; any other element type fails the cast.
        editor.putString(activity.getString(R.string.pref_productgroup_key), (String) this.groups.get(position));

        // apply writes to disk later, but the in-memory preferences already hold the new group
        // when onProductGroupChanged runs.
        editor.apply();

        activity.onProductGroupChanged();
    }

    /**
     * When nothing is selected, the stored group stays as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
