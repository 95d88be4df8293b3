/*
 * A dialog button handler that prints the collection as the customer copy by passing the localized
 * customer_copy label to printCollection on the detail activity.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class CollectionsCustomerCopyListener implements DialogInterface.OnClickListener
{
    final ActivityInfoDailyCollectionsDet parentActivity;

    CollectionsCustomerCopyListener(ActivityInfoDailyCollectionsDet activity)
    {
        parentActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentActivity.printCollection(parentActivity.getString(R.string.customer_copy));
    }
}
