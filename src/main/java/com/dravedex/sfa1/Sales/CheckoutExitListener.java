package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

class CheckoutExitListener implements DialogInterface.OnClickListener {
    final ActivitySalesCheckout activity;

    CheckoutExitListener(ActivitySalesCheckout activitySalesCheckout) {
        this.activity = activitySalesCheckout;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Clears the basket; only when rows were removed does the checkout close.
        if (this.activity.clearBasket()) {
            this.activity.onBackPressed();
        }
    }
}
