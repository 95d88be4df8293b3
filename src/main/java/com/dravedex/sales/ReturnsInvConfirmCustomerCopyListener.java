/*
 * Passes the localized customer-copy label to printReturn, so this button and the company-copy
 * button differ only in the label they pass.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class ReturnsInvConfirmCustomerCopyListener implements DialogInterface.OnClickListener {
    private final ActivityReturnsInvConfirm activity;

    ReturnsInvConfirmCustomerCopyListener(ActivityReturnsInvConfirm activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.printReturn(activity.getString(R.string.customer_copy));
    }
}
