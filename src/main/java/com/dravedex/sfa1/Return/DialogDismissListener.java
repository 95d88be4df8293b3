/*
 * Closes the confirm dialog it was given when the neutral button is tapped. This is needed because
 * onShow replaced that button's default closing behaviour.
 */
package com.dravedex.sfa1.Return;

import android.content.DialogInterface;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final ConfirmDialogShowListener listener;
    final DialogInterface dialog;

    DialogDismissListener(ConfirmDialogShowListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
