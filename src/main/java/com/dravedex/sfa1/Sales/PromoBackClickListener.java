/*
 * Back button handler for the FOC promotion screen; it opens the end-or-exit dialog with false.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class PromoBackClickListener implements View.OnClickListener {

    final ActivityPreSalesFOCPromo2 promo;

    PromoBackClickListener(ActivityPreSalesFOCPromo2 promo){
        this.promo = promo;
    }

    @Override
    public void onClick(View v) {
        promo.showEndOrExitDialog(false);
    }
}
