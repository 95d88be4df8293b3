/*
 * Handles the cancel button of an FOC promotion dialog by clearing the order's FOC basket,
 * returning a cancelled result and closing the activity.
 */
package com.dravedex.sfa1.Sales;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

class FocPromoCancelListener implements DialogInterface.OnClickListener {
    final ActivityVanSalesFOCPromo2 activity;

    FocPromoCancelListener(ActivityVanSalesFOCPromo2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            activity.focBasket.clear(activity.orderId);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } catch (Exception ex) {
            // If clear throws, setResult and finish are skipped, so the activity stays open.
            Log.d(ActivityVanSalesFOCPromo2.TAG, ex.getMessage(), ex);
        }
    }
}
