/*
 * Handles the date dialog's negative button by wiping both the shown expiry text and the item's
 * stored expiryDate, so that button means "no date" rather than a plain dismissal.
 */
package com.dravedex.sfa1.Return;

import android.content.DialogInterface;
import android.widget.TextView;

class ClearDateClickListener implements DialogInterface.OnClickListener {
    final ProductReturnAdapter adapter;
    final TextView view;
    final ReturnItem item;

    ClearDateClickListener(ProductReturnAdapter adapter, TextView view, ReturnItem item) {
        this.adapter = adapter;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.view.setText("");
            this.item.expiryDate = "";
        }
    }
}
