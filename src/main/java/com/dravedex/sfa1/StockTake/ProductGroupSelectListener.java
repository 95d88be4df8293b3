/*
 * Spinner selection handler that saves the chosen product group name to shared preferences. It
 * then asks the stock-take activity to refresh its product list.
 */
package com.dravedex.sfa1.StockTake;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class ProductGroupSelectListener implements AdapterView.OnItemSelectedListener {
    final ActivityStockTakeMain activity;
    final SharedPreferences preferences;
    /**
     * Entries in the same order as the spinner positions; the selected element is cast to String,
     * so each must be a String.
     */
    final ArrayList groups;

    ProductGroupSelectListener(ActivityStockTakeMain activity, SharedPreferences preferences, ArrayList groups) {
        this.activity = activity;
        this.preferences = preferences;
        this.groups = groups;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Save selected product group to preference
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(activity.getString(R.string.pref_productgroup_key), (String)groups.get(position));
        // apply() updates the in-memory preferences at once, so a read from the same preferences
        // right after sees the new group.
        editor.apply();

        activity.refreshProductList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
