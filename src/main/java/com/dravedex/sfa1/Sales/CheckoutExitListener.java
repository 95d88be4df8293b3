package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

class CheckoutExitListener implements DialogInterface.OnClickListener {
    final ActivitySalesCheckout activity;

    CheckoutExitListener(ActivitySalesCheckout activitySalesCheckout) {
        this.activity = activitySalesCheckout;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // While the activity is still processing, this click does nothing and the checkout stays
        // open.
        if (!this.activity.isProcessing()) {
            this.activity.exitCheckout();
        }
    }
}
