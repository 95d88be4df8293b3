/*
 * Stores the product group picked in a spinner under pref_productgroup_key in the given
 * SharedPreferences, then reloads ActivityPreSalesMain's product list.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ProductGroupSelectedListener2 implements AdapterView.OnItemSelectedListener {

	final ActivityPreSalesMain activity;
	final SharedPreferences preferences;
	final ArrayList productGroups;
	
	ProductGroupSelectedListener2(ActivityPreSalesMain ctx, SharedPreferences preferences,
			ArrayList productGroups) {
		this.activity = ctx;
		this.preferences = preferences;
		this.productGroups = productGroups;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences.Editor defaultEditor = preferences.edit();				
		// productGroups must line up index for index with the spinner's entries and hold Strings;
		// otherwise the get or the cast fails.
		defaultEditor.putString(activity.getString(R.string.pref_productgroup_key), (String) productGroups.get(position));
		// apply() writes to disk asynchronously, but the in-memory preferences already hold the
		// new value when reloadProductList runs.
		defaultEditor.apply();
		activity.reloadProductList(); //Refresh list
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
