/*
 * Click handler that calls the activity's confirmExit with false, where the confirm listener
 * passes true.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class FocPromoRefreshListener implements View.OnClickListener {
    final ActivityVanSalesFOCPromo2 activity;

    FocPromoRefreshListener(ActivityVanSalesFOCPromo2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.confirmExit(false);
    }
}
