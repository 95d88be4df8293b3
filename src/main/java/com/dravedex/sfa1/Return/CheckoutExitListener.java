package com.dravedex.sfa1.Return;

import android.content.DialogInterface;

class CheckoutExitListener implements DialogInterface.OnClickListener {

    final ActivityReturnCheckout activity;

    CheckoutExitListener(ActivityReturnCheckout activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When clearBasket returns false, the dialog just closes and nothing else happens.
        if (activity.clearBasket()) {
            // Set first so back handling already reports the change.
            activity.changed = true;
            activity.onBackPressed();
        }
    }
}
