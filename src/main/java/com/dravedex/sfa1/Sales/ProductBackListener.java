/*
 * Sends a click on its view to the activity's onBackPressed, so it acts like the back key.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class ProductBackListener implements View.OnClickListener {
    final ActivitySalesProduct activity;

    ProductBackListener(ActivitySalesProduct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
