/*
 * Stores the chosen product variant under the variant preference key in the app's default
 * preferences, then calls onProductVariantSelected. Unlike the group listener, it fetches the
 * preferences itself on every selection instead of holding them.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ProductVariantSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityReturnsProduct productActivity;
    final ArrayList variants;

    ProductVariantSelectListener(ActivityReturnsProduct productActivity, ArrayList variants){
       this.productActivity = productActivity;
       this.variants = variants;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(productActivity.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        // Position indexes the variants list, so that list must match the spinner's entries one
        // for one.
        String selected_variant = (String)variants.get(position);

        editor.putString(productActivity
                .getString(R.string.pref_productvariant_key), selected_variant);
        // apply updates the in-memory preferences before returning, so the activity callback reads
        // the new variant.
        editor.apply();

        productActivity.onProductVariantSelected();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
