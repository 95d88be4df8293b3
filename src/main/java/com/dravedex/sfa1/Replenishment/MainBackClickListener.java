/*
 * Click handler that routes a click to the activity's onBackPressed, as the system back key would.
 */
package com.dravedex.sfa1.Replenishment;

import android.view.View;

class MainBackClickListener
        implements View.OnClickListener
{
  final ActivityReplenishmentMain activity;

  MainBackClickListener(ActivityReplenishmentMain activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.onBackPressed();
  }
}
