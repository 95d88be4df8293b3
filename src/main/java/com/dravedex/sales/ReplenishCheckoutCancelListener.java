/*
 * A dialog button handler that tells the replenishment checkout screen to print its replenish
 * request, whichever button or dialog fired it.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

import com.dravedex.sfa1.Replenishment.ActivityReplenishmentCheckout;

public class ReplenishCheckoutCancelListener implements android.content.DialogInterface.OnClickListener {

    final ActivityReplenishmentCheckout checkout;
    public ReplenishCheckoutCancelListener(final ActivityReplenishmentCheckout activity) {
        checkout = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        checkout.printReplenishRequest();
    }
}
