/*
 * Wires the three buttons of the confirm AlertDialog once it is shown. The neutral button
 * dismisses the dialog, positive prints the company copy, and negative prints the customer copy.
 */
package com.dravedex.sfa1.Return;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ConfirmDialogShowListener implements DialogInterface.OnShowListener {

    final ActivityReturnConfirm activity;

    ConfirmDialogShowListener(ActivityReturnConfirm activity) {
        this.activity = activity;
    }

    @Override
    public void  onShow(DialogInterface dialog) {

        AlertDialog alertDialog = (AlertDialog) dialog;

        // The buttons can be fetched only after show. Setting a View click listener replaces the
        // dialog's default button handling, so printing leaves the dialog open.
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new DialogDismissListener(this, dialog));

        Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posButton.setOnClickListener(new CompanyCopyListener(this));

        Button negButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setOnClickListener(new CustomerCopyListener(this));
    }
}
