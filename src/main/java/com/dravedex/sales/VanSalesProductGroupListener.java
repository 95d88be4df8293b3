/*
 * When a product group is picked on the van sales screen, this saves that group under the
 * product-group preference key and tells the activity the group changed.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class VanSalesProductGroupListener implements android.widget.AdapterView.OnItemSelectedListener {

    final ActivityVanSalesMain main;
    final SharedPreferences preferences;
    final ArrayList list;

    VanSalesProductGroupListener(final ActivityVanSalesMain activity, final SharedPreferences vanshopproductgroupselection, final ArrayList vanshoppgrps) {
        main = activity;
        preferences = vanshopproductgroupselection;
        list = vanshoppgrps;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = preferences.edit();
        // position indexes the list passed in, which must match the spinner items in order;
        // position 0 saves the first entry. Entries must be Strings for the cast.
        editor.putString(main.getString(R.string.pref_productgroup_key), (String) list.get(position));
        editor.apply();
        // apply has already updated the in-memory value, so the activity reads the new group
        // straight away.
        main.onProductGroupChanged();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
