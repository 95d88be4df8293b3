/*
 * Click handler that forwards a click to the activity's onActionClicked.
 */
package com.dravedex.sfa1.Replenishment;

import android.view.View;

class MainActionClickListener
        implements View.OnClickListener
{
  final ActivityReplenishmentMain activity;

  MainActionClickListener(ActivityReplenishmentMain activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.onActionClicked();
  }
}
