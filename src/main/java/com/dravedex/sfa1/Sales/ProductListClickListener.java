/*
 * Click handler that starts confirmation of the current sale by calling the activity's
 * confirmSales.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class ProductListClickListener implements View.OnClickListener {
    final ActivitySalesProductList activity;

    ProductListClickListener(ActivitySalesProductList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.confirmSales();
    }
}
