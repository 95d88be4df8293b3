/*
 * Prints the return with the localized company-copy label when its dialog button is pressed; the
 * printing itself is left to the activity's printReturn.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class ReturnsInvConfirmCompanyCopyListener implements DialogInterface.OnClickListener {
    private final ActivityReturnsInvConfirm activity;

    ReturnsInvConfirmCompanyCopyListener(ActivityReturnsInvConfirm activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.printReturn(activity.getString(R.string.company_copy));
    }
}
