/*
 * A dialog button handler that asks the returns detail activity to print the return labelled with
 * the localized company copy string. The dialog and the button index are ignored.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class DailyReturnsDetCompanyCopyClickListener implements DialogInterface.OnClickListener {
    final ActivityInfoDailyReturnsDet returnsDetActivity;

    DailyReturnsDetCompanyCopyClickListener(ActivityInfoDailyReturnsDet returnsDetActivity){
        this.returnsDetActivity = returnsDetActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.returnsDetActivity.printReturn(this.returnsDetActivity.getString(R.string.company_copy));
    }
}
