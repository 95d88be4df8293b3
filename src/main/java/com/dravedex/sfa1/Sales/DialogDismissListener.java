/*
 * Dismisses the dialog it was constructed with whenever the attached view is clicked; the click
 * does nothing else.
 */
package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final CopyDialogHolder holder;
    final DialogInterface dialog;

    DialogDismissListener(CopyDialogHolder copyDialogHolder, DialogInterface dialogInterface) {
        this.holder = copyDialogHolder;
        this.dialog = dialogInterface;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
