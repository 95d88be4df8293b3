/*
 * Dialog button handler that prints the customer copy on ActivityCollectionConfirm by passing the
 * localized customer-copy label to printReceipt; the button index is not checked.
 */
package com.dravedex.sfa1.Collection;

import android.content.DialogInterface;

import com.dravedex.sales.R;

class CustomerCopyDialogListener implements DialogInterface.OnClickListener {
    final ActivityCollectionConfirm activity;

    CustomerCopyDialogListener(ActivityCollectionConfirm activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.printReceipt(activity.getString(R.string.customer_copy));
    }
}
