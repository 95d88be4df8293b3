/*
 * Prints the customer copy when its view is clicked, passing the localized customer-copy label to
 * printReceipt on the activity reached through the DialogShowListener that created it.
 */
package com.dravedex.sfa1.Collection;

import android.view.View;

import com.dravedex.sales.R;

class CustomerCopyClickListener implements View.OnClickListener {
    final DialogShowListener parent;

    CustomerCopyClickListener(DialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.activity.printReceipt(parent.activity.getString(R.string.customer_copy));
    }
}
