package com.dravedex.sales;

import android.content.DialogInterface;

/**
 * Whatever its name says, this button prints the replenish request and does nothing else.
 */
class ReplenishCheckoutCancelListener implements android.content.DialogInterface.OnClickListener {

    final ActivityReplenishCheckout checkout;
    ReplenishCheckoutCancelListener(final ActivityReplenishCheckout activity) {
        checkout = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        checkout.printReplenishRequest();
    }
}
