/*
 * Saves the chosen product variant in the application's default shared preferences, then refreshes
 * the van sales product list.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class VanSalesProductVariantListener implements android.widget.AdapterView.OnItemSelectedListener {

    final ActivityVanSalesMain main;
    final ArrayList list;

    VanSalesProductVariantListener(final ActivityVanSalesMain activity, final ArrayList vanshoppvrts) {
        main = activity;
        list = vanshoppvrts;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The variant goes to the default preferences of the application context, not to
        // preferences handed in like the group listener's.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main.getApplicationContext()).edit();

        // position must be a valid index into the given list, whose entries must be Strings;
        // position 1 saves the second entry.
        editor.putString(main.getString(R.string.pref_productvariant_key), (String) list.get(position));
        editor.apply();
        main.refreshProductList();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
