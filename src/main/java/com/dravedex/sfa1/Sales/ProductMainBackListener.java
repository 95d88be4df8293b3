package com.dravedex.sfa1.Sales;

import android.view.View;

/**
 * Sends a click on its view to the main product activity's onBackPressed, acting like the back
 * key.
 */
class ProductMainBackListener implements View.OnClickListener {
    final ActivitySalesProductMain activity;

    ProductMainBackListener(ActivitySalesProductMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
