/*
 * When a product group is picked on the replenish request screen, this saves that group under the
 * product-group preference key and tells the activity the group changed.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ReplenishProductGroupListener implements android.widget.AdapterView.OnItemSelectedListener {

    final ActivityReplenishRequest request;
    final SharedPreferences preferences;
    final ArrayList list;

    ReplenishProductGroupListener(final ActivityReplenishRequest activity, final SharedPreferences vanshopproductgroupselection, final ArrayList vanshoppgrps) {
        request = activity;
        preferences = vanshopproductgroupselection;
        list = vanshoppgrps;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = preferences.edit();
        // position indexes the list passed in, so the list must match the spinner's items in
        // order; position 2 saves the third entry. The cast requires String entries.
        editor.putString(request.getString(R.string.pref_productgroup_key), (String) list.get(position));
        editor.apply();
        // apply has already updated the in-memory preferences, so onProductGroupChanged can read
        // the new group.
        request.onProductGroupChanged();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
