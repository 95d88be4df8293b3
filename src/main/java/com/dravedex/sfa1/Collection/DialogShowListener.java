/*
 * Runs when the dialog of ActivityCollectionConfirm2 appears and wires its three buttons: neutral
 * dismisses, positive prints the company copy, negative prints the customer copy. Each listener
 * keeps a reference back to this object and reaches the activity through it.
 */
package com.dravedex.sfa1.Collection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

// Replaces the dialog button handlers so that the print buttons do not close the dialog
class DialogShowListener implements DialogInterface.OnShowListener {
    final ActivityCollectionConfirm2 activity;

    DialogShowListener(ActivityCollectionConfirm2 activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(final DialogInterface dialog)
    {
        // getButton needs a dialog that has already been created, which onShow guarantees; the
        // cast requires an android.app.AlertDialog.
        AlertDialog alertDialog = (AlertDialog)dialog;

        // A view click listener replaces the dialog's automatic dismissal, so the exit button has
        // to dismiss explicitly.
        Button buttonExit = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        buttonExit.setOnClickListener(new DialogDismissClickListener(this, dialog));

        Button buttonCompany = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonCompany.setOnClickListener(new CompanyCopyClickListener(this));

        Button buttonCustomer = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonCustomer.setOnClickListener(new CustomerCopyClickListener(this));
    }
}
