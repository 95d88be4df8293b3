/*
 * A dialog button handler that prints the pre-sales invoice as the customer copy by passing the
 * localized customer_copy label to printInvoice on the detail activity.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class PreSalesCustomerCopyListener implements DialogInterface.OnClickListener
{
    final ActivityInfoDailyPreSalesDet parentActivity;

    PreSalesCustomerCopyListener(ActivityInfoDailyPreSalesDet activity)
    {
        parentActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentActivity.printInvoice(parentActivity.getString(R.string.customer_copy));
    }
}
