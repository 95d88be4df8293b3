package com.dravedex.sfa1.Return;

import android.view.View;

/**
 * Hands the checkout button tap to the activity's basket checkout.
 */
class MainRefreshListener implements View.OnClickListener {

    final ActivityReturnMain activity;

    MainRefreshListener(ActivityReturnMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startCheckout("");
    }
}
