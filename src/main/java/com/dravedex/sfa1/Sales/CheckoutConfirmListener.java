/*
 * Handles the checkout confirmation dialog: only when the activity's completeCheckout() returns
 * true does it set checkedOut and leave the screen through onBackPressed().
 */
package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

// check out button dialog list item click listener
class CheckoutConfirmListener implements DialogInterface.OnClickListener {

    final ActivitySalesCheckout checkout;

    CheckoutConfirmListener(ActivitySalesCheckout checkout){
        this.checkout = checkout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (checkout.completeCheckout()){
            // checkout flag
            checkout.checkedOut = true;
            checkout.onBackPressed();
        }

    }

}
