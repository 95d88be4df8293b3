/*
 * Saves the variant picked in a spinner to the app's default shared preferences and then refilters
 * the product list, where the group listener reloads it instead.
 */
package com.dravedex.sfa1.Sales;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class ProductVariantSelectListener implements AdapterView.OnItemSelectedListener {
    final ActivitySalesProductList activity;
    final ArrayList variants;

    ProductVariantSelectListener(ActivitySalesProductList activity,
                          ArrayList variants) {
        this.activity = activity;
        this.variants = variants;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Save selected variant to settings
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // The spinner position indexes variants directly, so the list must mirror the spinner
        // order and hold Strings; an entry of another type fails the cast.
        editor.putString(activity.getString(R.string.pref_productvariant_key), (String)this.variants.get(position));
        editor.apply();

        // Update product list
        activity.filterProductList();
    }

    /**
     * Nothing is written when the selection clears, so the last saved variant stays in effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
