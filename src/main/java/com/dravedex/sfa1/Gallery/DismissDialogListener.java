/*
 * Reusable singleton dialog button listener that does nothing except dismiss the dialog that was
 * clicked.
 */
package com.dravedex.sfa1.Gallery;

import android.content.DialogInterface;

final class DismissDialogListener
    implements DialogInterface.OnClickListener
{
    public static final DismissDialogListener
    instance = new DismissDialogListener();

    @Override
    public final void
    onClick(
        DialogInterface dialog, int onClickListenerId)
    {
        dialog.dismiss();
    }
}
