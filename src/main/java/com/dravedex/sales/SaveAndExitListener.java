/*
 * Dialog button handler that clears the current promotion's lines from the basket and closes the
 * FOC promotion screen with result code 0.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.util.Log;

class SaveAndExitListener implements DialogInterface.OnClickListener {
    final ActivityPreSalesFOCPromo activity;

    SaveAndExitListener(ActivityPreSalesFOCPromo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If clearing throws, the exception is only logged and finish is skipped, so the screen
        // stays open.
        try {
            this.activity.basket.clearPromo(this.activity.promoId);
            this.activity.setResult(0);
            this.activity.finish();
        } catch (Exception e) {
            Log.d(ActivityPreSalesFOCPromo.logTag, e.getMessage(), e);
        }
    }
}
