/*
 * Forwards a click on the attached view to the checkout activity's onBackPressed, so it acts like
 * the system back action.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class CheckoutBackClickListener implements View.OnClickListener {
    final ActivitySalesCheckout activity;

    CheckoutBackClickListener(ActivitySalesCheckout activitySalesCheckout) {
        this.activity = activitySalesCheckout;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
