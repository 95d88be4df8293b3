/*
 * Saves the chosen product variant to the default shared preferences, then refreshes the
 * activity's product list.
 */
package com.dravedex.sfa1.Return;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class ProductVariantSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityReturnProductMain activity;
    final ArrayList variants;

    ProductVariantSelectListener(ActivityReturnProductMain activity, ArrayList variants) {
        this.activity = activity;
        this.variants = variants;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Fetches the default preferences through the application context on each selection,
        // instead of holding them as the group listener does.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // The position indexes variants directly, so variants must hold Strings in spinner order;
        // any other element type fails the cast.
        editor.putString(activity.getString(R.string.pref_productvariant_key), (String) this.variants.get(position));

        editor.apply();

        // apply updates the in-memory preferences at once, so any read of the variant from here on
        // gets the new value.
        activity.updateProductList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
