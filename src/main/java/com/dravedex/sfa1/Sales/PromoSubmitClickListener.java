/*
 * Submit handler for the FOC promotion screen. The promotion is marked applied and the activity
 * finishes with RESULT_OK only when the shopbasket FOC total equals the allowed quantity exactly.
 */
package com.dravedex.sfa1.Sales;

import android.app.Activity;
import android.view.View;

class PromoSubmitClickListener implements View.OnClickListener {

    final ActivityPreSalesFOCPromo2 promo;

    PromoSubmitClickListener(ActivityPreSalesFOCPromo2 promo){
        this.promo = promo;
    }

    @Override
    public void onClick(View v) {

        int totalFocQuantity = promo.dbHelper.getFocQuantityForPromotion(promo.promoId, "shopbasket");

        if(promo.quantity == totalFocQuantity){
            promo.promoRepository.markPromotionApplied(promo.promoId);
            promo.setResult(Activity.RESULT_OK);
            promo.finish();
        } else {
            // Any other total, such as 4 chosen of 5 allowed, opens the end-or-exit dialog with
            // true.
            promo.showEndOrExitDialog(true);
        }

    }
}
