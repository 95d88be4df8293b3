/*
 * Dialog button handler whose onClick is empty, so pressing the button changes nothing on the
 * promotion screen.
 */
package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

class PromoEmptyDialogListener implements DialogInterface.OnClickListener{

    final ActivityPreSalesFOCPromo2 promo;

    PromoEmptyDialogListener(ActivityPreSalesFOCPromo2 promo){
        this.promo = promo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
