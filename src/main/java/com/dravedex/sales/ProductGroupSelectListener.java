/*
 * Stores the spinner's chosen product group under the group preference key, then tells the returns
 * product activity to react. The position is used as an index into groups, so that list must hold
 * the spinner's entries in the same order.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ProductGroupSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityReturnsProduct productActivity;
    final SharedPreferences preferences;
    final ArrayList groups;

    ProductGroupSelectListener(ActivityReturnsProduct productActivity, SharedPreferences preferences, ArrayList groups){
        this.productActivity = productActivity;
        this.preferences = preferences;
        this.groups = groups;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        SharedPreferences.Editor editor = this.preferences.edit();

        String selected_group = (String)groups.get(position);

        editor.putString(productActivity
                .getString(R.string.pref_productgroup_key), selected_group);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // onProductGroupSelected already sees the new value.
        editor.apply();

        productActivity.onProductGroupSelected();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
