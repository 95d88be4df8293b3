/*
 * Dialog button handler that just dismisses the dialog it is attached to, leaving the payment
 * screen as it was.
 */
package com.dravedex.sfa1.Collection;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final ActivityCollectionPayment activity;

    DialogDismissListener(ActivityCollectionPayment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
