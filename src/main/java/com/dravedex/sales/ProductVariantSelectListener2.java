/*
 * When the variant spinner changes, the chosen variant name is saved under the variant key in the
 * app's default preferences, and the product list is then reloaded.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ProductVariantSelectListener2 implements AdapterView.OnItemSelectedListener {
    private final ArrayList variantList;
    private final ActivityCustomerStockTake activity;

    ProductVariantSelectListener2(ActivityCustomerStockTake activity,
                                  ArrayList variantList) {
        this.activity = activity;
        this.variantList = variantList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Position must match the order of variantList, whose entries are cast to String.
        editor.putString(activity.getString(R.string.pref_productvariant_key),
                (String) variantList.get(position)
        );
        // apply changes the in-memory value before it returns, so reloadProductList sees the new
        // variant while the disk write finishes later.
        editor.apply();
        activity.reloadProductList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
