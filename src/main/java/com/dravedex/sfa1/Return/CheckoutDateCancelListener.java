package com.dravedex.sfa1.Return;

import android.content.DialogInterface;

/**
 * Cancel on the checkout expiry picker: closes it and keeps the line's date.
 */
class CheckoutDateCancelListener implements DialogInterface.OnClickListener {
    final ReturnCheckoutAdapter adapter;

    CheckoutDateCancelListener(ReturnCheckoutAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
