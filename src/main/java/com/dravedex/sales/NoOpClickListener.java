/*
 * Dialog button handler whose onClick is empty, so pressing the button only dismisses the dialog.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final FocPromoItemClickListener owner;

    NoOpClickListener(FocPromoItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
