/*
 * When a product group is picked in a spinner, stores that group's name in the given preferences
 * and reloads the activity's product list.
 */
package com.dravedex.sfa1.Sales;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class ProductGroupSelectListener implements AdapterView.OnItemSelectedListener {
    final SharedPreferences preferences;
    final ArrayList groups;
    final ActivitySalesProductList activity;

    ProductGroupSelectListener(ActivitySalesProductList activity,
                                       SharedPreferences preferences,
                                       ArrayList groups) {
        this.activity = activity;
        this.preferences = preferences;
        this.groups = groups;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = preferences.edit();
        // The spinner position indexes groups directly, so the list must hold Strings in the
        // spinner's order; an entry of another type fails the cast.
        editor.putString(activity.getString(R.string.pref_productgroup_key), (String)this.groups.get(position));
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        // Update product list
        activity.loadProductList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
