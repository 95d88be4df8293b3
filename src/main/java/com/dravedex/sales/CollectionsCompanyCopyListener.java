/*
 * A dialog button handler that prints the collection as the company copy by passing the localized
 * company_copy label to printCollection on the detail activity.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class CollectionsCompanyCopyListener implements DialogInterface.OnClickListener
{
    final ActivityInfoDailyCollectionsDet parentActivity;

    CollectionsCompanyCopyListener(ActivityInfoDailyCollectionsDet activity)
    {
        parentActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentActivity.printCollection(parentActivity.getString(R.string.company_copy));
    }
}
