/*
 * Dismisses the dialog it is attached to when its button is pressed, with no other effect on the
 * visit screen.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class VisitMainDismissListener implements DialogInterface.OnClickListener {
    private final ActivityVisitMain activity;

    VisitMainDismissListener(ActivityVisitMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
