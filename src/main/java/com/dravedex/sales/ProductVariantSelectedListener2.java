/*
 * Saves the product variant chosen in a spinner to the default SharedPreferences under
 * pref_productvariant_key, then reapplies ActivityPreSalesMain's product filter.
 */
package com.dravedex.sales;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ProductVariantSelectedListener2 implements AdapterView.OnItemSelectedListener{

	final ActivityPreSalesMain activity;
	final ArrayList variants;
	
	ProductVariantSelectedListener2(ActivityPreSalesMain ctx, ArrayList variants) {
		this.activity = ctx;
		this.variants = variants;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		//Store Preference
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor defaultEditor = sharedPref.edit();				
		// variants is read by spinner position and cast to String, so it must match the spinner's
		// item order.
		defaultEditor.putString(activity.getString(R.string.pref_productvariant_key), (String) variants.get(position));
		defaultEditor.apply();
		// Only the filter is reapplied here, unlike a group change, which reloads the whole
		// product list.
		activity.applyProductFilter();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
