/*
 * Confirms leaving the FOC promotion screen without applying it: removes this promotion's applied
 * incentives, then finishes the activity with RESULT_CANCELED.
 */
package com.dravedex.sfa1.Sales;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

class PromoExitDialogListener implements DialogInterface.OnClickListener{

    final ActivityPreSalesFOCPromo2 promo;

    PromoExitDialogListener(ActivityPreSalesFOCPromo2 promo){
        this.promo = promo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // If the removal throws, the exception is only logged and the activity stays open, because
        // setResult and finish come after it.
        try {

            promo.promoRepository.removeAppliedIncentives(promo.promoId);

            promo.setResult(Activity.RESULT_CANCELED);
            promo.finish();

        } catch (Exception e){
            Log.d(ActivityPreSalesFOCPromo2.TAG, e.getMessage(), e);
        }

    }

}
