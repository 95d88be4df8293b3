/*
 * Saves the chosen product group in the preferences it was given, then reloads the product
 * variants. productGroups must list the spinner's entries in the same order, since the selected
 * position indexes it directly.
 */
package com.dravedex.sfa1.Replenishment;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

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

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    SharedPreferences.Editor editor = this.preferences.edit();

    editor.putString(this.activity.getString(R.string.pref_productgroup_key), (String)this.productGroups.get(position));
    // apply updates the in-memory preferences at once and writes to disk later, so a read of the
    // preferences inside loadProductVariants already gets the new group.
    editor.apply();
    this.activity.loadProductVariants();
  }

  /**
   * Keeps the last saved group.
   */
  public void onNothingSelected(AdapterView<?> parent) {}
}
