/*
 * Saves the chosen product variant in the application's default shared preferences, then refreshes
 * the replenish request product list.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ReplenishProductVariantListener implements android.widget.AdapterView.OnItemSelectedListener {

    final ActivityReplenishRequest request;
    final ArrayList list;

    ReplenishProductVariantListener(final ActivityReplenishRequest activity, final ArrayList vanshoppvrts) {
        request = activity;
        list = vanshoppvrts;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the group listener, which is handed its preferences, this listener writes the
        // variant to the application's default preferences.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(request.getApplicationContext()).edit();

        // position must match an index in the given list, and the entry must be a String for the
        // cast to succeed.
        editor.putString(request.getString(R.string.pref_productvariant_key), (String) list.get(position));
        editor.apply();
        request.refreshProductList();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
