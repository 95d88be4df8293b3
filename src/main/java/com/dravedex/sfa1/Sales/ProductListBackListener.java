/*
 * Sends a click on its view to the product list activity's onBackPressed, acting like the back
 * key.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class ProductListBackListener implements View.OnClickListener {
    final ActivitySalesProductList activity;

    ProductListBackListener(ActivitySalesProductList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
