/*
 * On confirmation, empties the replenishbasket table and only then calls onBasketCleared, so the
 * activity's handler runs against an empty basket.
 */
package com.dravedex.sfa1.Replenishment;

import android.content.DialogInterface;

class ClearBasketConfirmListener
        implements DialogInterface.OnClickListener
{
  final ActivityReplenishmentRequest activity;

  ClearBasketConfirmListener(ActivityReplenishmentRequest activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.dbHelper.clearTable("replenishbasket");
    this.activity.onBasketCleared();
  }
}
