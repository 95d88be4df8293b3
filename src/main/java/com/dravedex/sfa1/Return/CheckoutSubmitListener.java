package com.dravedex.sfa1.Return;

import android.view.View;

/**
 * Forwards the submit button tap to the activity's goToConfirm.
 */
class CheckoutSubmitListener implements View.OnClickListener {

    final ActivityReturnCheckout activity;

    CheckoutSubmitListener(ActivityReturnCheckout activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goToConfirm();
    }
}
