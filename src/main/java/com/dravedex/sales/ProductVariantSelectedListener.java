/*
 * Saves the product variant chosen in a stock-take spinner to the default shared preferences and
 * reloads the product list. The spinner position indexes a list of variant id strings, which must
 * follow the spinner's order.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.StockTake.ActivityStockTakeMain;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class ProductVariantSelectedListener implements AdapterView.OnItemSelectedListener {
    final ActivityStockTakeMain activity;
    final ArrayList prodVariantIDList;

    public ProductVariantSelectedListener(ActivityStockTakeMain main, ArrayList variantIDList) {
        this.activity = main;
        this.prodVariantIDList = variantIDList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The default preferences are fetched through the application context on each selection,
        // rather than held in a field.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        SharedPreferences.Editor edit = sharedPref.edit();
        // Each element must be a String for the cast, and the position must be within the list's
        // size.
        edit.putString(this.activity.getString(R.string.pref_productvariant_key), (String) this.prodVariantIDList.get(position));
        edit.apply();
        // The refresh runs after apply(), so it reads the variant just stored.
        this.activity.refreshProductList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
