/*
 * Forwards a click on the attached view to the confirm activity's onBackPressed, so it acts like
 * the system back action.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class ConfirmBackClickListener implements View.OnClickListener {
    final ActivitySalesConfirm activity;

    ConfirmBackClickListener(ActivitySalesConfirm activitySalesConfirm) {
        this.activity = activitySalesConfirm;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
