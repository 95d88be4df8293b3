/*
 * When the stock-take screen's product-group spinner changes, the chosen group name is stored in
 * preferences and the variant spinner is rebuilt for it.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ProductGroupSelectListener2 implements AdapterView.OnItemSelectedListener {
    private final SharedPreferences preferences;
    private final ArrayList groupList;
    private final ActivityCustomerStockTake activity;

    ProductGroupSelectListener2(ActivityCustomerStockTake activity,
                                SharedPreferences preferences,
                                ArrayList groupList) {
        this.activity = activity;
        this.preferences = preferences;
        this.groupList = groupList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = preferences.edit();
        // The position indexes groupList directly, so the list must hold the spinner's entries as
        // Strings in the same order.
        editor.putString(activity.getString(R.string.pref_productgroup_key),
                (String) groupList.get(position)
        );
        // apply updates the in-memory preferences at once and writes to disk later, so
        // populateVariantSpinner can read the new group right away.
        editor.apply();
        activity.populateVariantSpinner();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
