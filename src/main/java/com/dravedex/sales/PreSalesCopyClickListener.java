/*
 * A dialog button handler that prints the pre-sales invoice on the owning detail activity,
 * labelled with the localized company copy string, whichever button was pressed.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class PreSalesCopyClickListener implements DialogInterface.OnClickListener {

    final ActivityInfoDailyPreSalesDet salesDetActivity;

    PreSalesCopyClickListener(ActivityInfoDailyPreSalesDet salesDetActivity){
        this.salesDetActivity = salesDetActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        salesDetActivity.printInvoice(this.salesDetActivity.getString(R.string.company_copy));
    }
}
