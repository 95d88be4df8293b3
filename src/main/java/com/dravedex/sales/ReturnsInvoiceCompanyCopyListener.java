/*
 * A dialog button handler that prints the returns receipt as the company copy by passing the
 * localized company_copy label to printReceipt.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class ReturnsInvoiceCompanyCopyListener implements DialogInterface.OnClickListener
{
    final ActivityReturnsInvoice parentActivity;

    ReturnsInvoiceCompanyCopyListener(ActivityReturnsInvoice activity)
    {
        parentActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentActivity.printReceipt(parentActivity.getString(R.string.company_copy));
    }
}
