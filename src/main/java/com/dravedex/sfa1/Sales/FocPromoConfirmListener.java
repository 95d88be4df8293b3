/*
 * Confirms the FOC promotion screen: it commits the FOC basket and closes with an OK result when
 * the quantity already placed equals the allowance, and otherwise calls confirmExit(true).
 */
package com.dravedex.sfa1.Sales;

import android.app.Activity;
import android.view.View;

class FocPromoConfirmListener implements View.OnClickListener {
    final ActivityVanSalesFOCPromo2 activity;

    FocPromoConfirmListener(ActivityVanSalesFOCPromo2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int processCount = activity.db.getFocQuantityForPromotion(activity.orderId, "vanshopbasket");
        // Only an exact match commits; with an allowance of 10 and 8 placed, the else branch runs.
        if (activity.focQuantity == processCount) {
            activity.focBasket.commit(activity.orderId);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        else {
            activity.confirmExit(true);
        }
    }
}
