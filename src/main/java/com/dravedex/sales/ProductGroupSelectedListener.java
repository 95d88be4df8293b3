/*
 * Stores the product group picked in a stock-take spinner in shared preferences, then reloads the
 * product list. The spinner position indexes a list of group id strings, so that list has to be in
 * the same order as the spinner.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.StockTake.ActivityStockTakeMain;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ProductGroupSelectedListener implements AdapterView.OnItemSelectedListener {
    final ActivityStockTakeMain activity;
    final SharedPreferences sharedPref;
    final ArrayList prodGroupIDList;

    ProductGroupSelectedListener(ActivityStockTakeMain main, SharedPreferences sharedPref, ArrayList groupIDList) {
        this.activity = main;
        this.sharedPref = sharedPref;
        this.prodGroupIDList = groupIDList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor edit = this.sharedPref.edit();
        // Each element must be a String for the cast, and the position must be within the list's
        // size.
        edit.putString(this.activity.getString(R.string.pref_productgroup_key), (String) this.prodGroupIDList.get(position));
        // apply() updates the in-memory preferences immediately, so refreshProductList already
        // sees the new group.
        edit.apply();
        this.activity.refreshProductList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
