/*
 * Click handler that sends a button click to the product activity's back handling, so the button
 * behaves like the system back key.
 */
package com.dravedex.sfa1.StockTake;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final ActivityStockTakeProduct productActivity;

    BackButtonListener(ActivityStockTakeProduct activity) {

        this.productActivity = activity;
    }

    @Override
    public void onClick(View view) {

        // Navigate back
        productActivity.onBackPressed();
    }
}
