/*
 * Stateless singleton listener for a dialog button whose whole effect is to dismiss that dialog.
 */
package com.dravedex.sfa1.Gallery;

import android.content.DialogInterface;

final class ConfirmDismissListener
    implements DialogInterface.OnClickListener
{
    public static final ConfirmDismissListener
        instance = new ConfirmDismissListener();

    @Override
    public final void
    onClick(
        DialogInterface dialog,
        int onClickListenerId)
    {
        dialog.dismiss();
    }
}
