/*
 * Closes the dialog it was built with on a click. DialogShowListener installs it on the neutral
 * button in place of that button's default handler.
 */
package com.dravedex.sfa1.Collection;

import android.content.DialogInterface;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final DialogShowListener parent;
    final DialogInterface dialog;

    DialogDismissClickListener(DialogShowListener parent, DialogInterface dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
