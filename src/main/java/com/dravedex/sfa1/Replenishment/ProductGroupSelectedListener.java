package com.dravedex.sfa1.Replenishment;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

/**
 * Saves the chosen product group to preferences, then tells the activity. productGroups must be in
 * the same order as the spinner entries.
 */
class ProductGroupSelectedListener
        implements AdapterView.OnItemSelectedListener
{
  final ActivityReplenishmentRequest activity;
  final SharedPreferences preferences;
  final ArrayList productGroups;

  ProductGroupSelectedListener(ActivityReplenishmentRequest activity, SharedPreferences preferences, ArrayList productGroups)
  {
    this.activity = activity;
    this.preferences = preferences;
    this.productGroups = productGroups;
  }

  public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    SharedPreferences.Editor localEditor = this.preferences.edit();

    localEditor.putString(this.activity.getString(R.string.pref_productgroup_key), (String)this.productGroups.get(paramInt));
    // apply() updates the in-memory preferences at once, so onProductGroupChanged already reads
    // the new group.
    localEditor.apply();
    this.activity.loadProductVariants();
  }

  public void onNothingSelected(AdapterView<?> paramAdapterView) {}
}
