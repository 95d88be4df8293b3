/*
 * Dialog button handler that saves the current sales record through the sales manager and then
 * calls finishSales on the activity.
 */
package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

class ProductListConfirmListener implements DialogInterface.OnClickListener {
    final ActivitySalesProductList activity;

    ProductListConfirmListener(ActivitySalesProductList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.salesManager.save(activity.salesId);

        activity.finishSales();
    }
}
