/*
 * Dialog button handler that prints the company copy on ActivityCollectionConfirm by passing the
 * localized company-copy label to printReceipt; the button index is not checked.
 */
package com.dravedex.sfa1.Collection;

import android.content.DialogInterface;

import com.dravedex.sales.R;

class CompanyCopyDialogListener implements DialogInterface.OnClickListener {
    final ActivityCollectionConfirm activity;

    CompanyCopyDialogListener(ActivityCollectionConfirm activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.printReceipt(activity.getString(R.string.company_copy));
    }
}
