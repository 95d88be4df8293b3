/*
 * Shared stateless button listener for dialogs; pressing the button only dismisses the dialog it
 * belongs to.
 */
package com.dravedex.sfa1.Gallery;

import android.content.DialogInterface;

final class CloseDialogListener
    implements DialogInterface.OnClickListener
{
    public static final CloseDialogListener
    instance = new CloseDialogListener();

    @Override
    public final void
    onClick(
        DialogInterface dialog,
        int onClickListenerId)
    {
        dialog.dismiss();
    }
}
