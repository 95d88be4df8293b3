/*
 * Hooks a view's click to the stock-take screen's own back handling, so an on-screen back button
 * behaves like the system back key.
 */
package com.dravedex.sales;

import android.view.View;

class CustomerStockTakeBackListener implements View.OnClickListener {
    private final ActivityCustomerStockTake activity;

    CustomerStockTakeBackListener(ActivityCustomerStockTake activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
