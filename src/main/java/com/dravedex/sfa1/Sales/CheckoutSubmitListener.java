/*
 * Starts checkout by calling the activity's checkout method each time the attached view is
 * clicked.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class CheckoutSubmitListener implements View.OnClickListener {
    final ActivitySalesCheckout activity;

    CheckoutSubmitListener(ActivitySalesCheckout activitySalesCheckout) {
        this.activity = activitySalesCheckout;
    }

    @Override
    public void onClick(View view) {
        this.activity.checkout();
    }
}
