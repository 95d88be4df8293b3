/*
 * A dialog button handler that prints the returns receipt as the customer copy by passing the
 * localized customer_copy label to printReceipt.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class ReturnsInvoiceCustomerCopyListener implements DialogInterface.OnClickListener
{
    final ActivityReturnsInvoice parentActivity;

    ReturnsInvoiceCustomerCopyListener(ActivityReturnsInvoice activity)
    {
        parentActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentActivity.printReceipt(parentActivity.getString(R.string.customer_copy));
    }
}
