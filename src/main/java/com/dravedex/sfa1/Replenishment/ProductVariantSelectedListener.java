/*
 * Saves the chosen product variant in the default shared preferences, then refreshes the product
 * list. The selected position indexes productVariants directly, so that list must match the
 * spinner's order.
 */
package com.dravedex.sfa1.Replenishment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class ProductVariantSelectedListener implements AdapterView.OnItemSelectedListener
{
  final ActivityReplenishmentRequest activity;
  final ArrayList productVariants;
  
  ProductVariantSelectedListener(ActivityReplenishmentRequest activity, ArrayList productVariants)
  {
    this.activity = activity;
    this.productVariants = productVariants;
  }
  
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).edit();
    
    editor.putString(this.activity.getString(R.string.pref_productvariant_key), (String)this.productVariants.get(position));
    
    // apply makes the value visible to readers before refreshProductList runs; the disk write
    // happens later.
    editor.apply();
    
    this.activity.refreshProductList();
  }
  
  public void onNothingSelected(AdapterView<?> parent) {}
}
