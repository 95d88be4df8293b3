/*
 * Wires the copy dialog's three buttons when the dialog appears, because AlertDialog.getButton
 * only returns buttons after show. Setting a button's own click listener replaces the dialog's
 * default handling, so the dialog stays open unless a handler closes it.
 */
package com.dravedex.sfa1.Sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class CopyDialogHolder implements DialogInterface.OnShowListener {

    final ActivitySalesConfirm activity;
    final String fileName;

    CopyDialogHolder(ActivitySalesConfirm confirmActivity, String fileName) {
        this.activity = confirmActivity;
        this.fileName = fileName;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        final AlertDialog alertDialog = (AlertDialog) dialog;

        // BUTTON1, BUTTON2 and BUTTON3 are the positive, negative and neutral buttons.
        Button copyCompanyButton = alertDialog.getButton(AlertDialog.BUTTON1);
        Button copyCustomerButton = alertDialog.getButton(AlertDialog.BUTTON2);
        Button copyCancelButton = alertDialog.getButton(AlertDialog.BUTTON3);

        copyCancelButton.setOnClickListener(new DialogDismissListener(this, dialog));

        copyCompanyButton.setOnClickListener(new CompanyCopyClickListener(this));

        copyCustomerButton.setOnClickListener(new CustomerCopyClickListener(this));
    }
}
