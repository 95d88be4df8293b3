/*
 * Click handler that forwards a click to ActivityReplenishmentRequest.onActionClicked.
 */
package com.dravedex.sfa1.Replenishment;

import android.view.View;

class RequestActionClickListener
        implements View.OnClickListener
{
  final ActivityReplenishmentRequest activity;

  RequestActionClickListener(ActivityReplenishmentRequest activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.onActionClicked();
  }
}
