package com.dravedex.sales;

import android.content.DialogInterface;

/**
 * Transaction-screen dialog handler whose click does nothing; the alert dialog closes itself after
 * a button press.
 */
class EmptyDialogListener implements DialogInterface.OnClickListener {
    final ActivityTransactionMain activity;

    EmptyDialogListener(ActivityTransactionMain main) {
        this.activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
