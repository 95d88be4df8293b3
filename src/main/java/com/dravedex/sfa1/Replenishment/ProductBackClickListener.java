/*
 * Click handler that routes a click to the activity's onBackPressed, as the system back key would.
 */
package com.dravedex.sfa1.Replenishment;

import android.view.View;

class ProductBackClickListener
        implements View.OnClickListener
{
  final ActivityReplenishmentProduct activity;

  ProductBackClickListener(ActivityReplenishmentProduct activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.onBackPressed();
  }
}
