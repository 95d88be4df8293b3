/*
 * Negative-button handler for the FOC dialog; it does nothing itself, and the alert dialog closes
 * on its own.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener(FocItemClickListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
