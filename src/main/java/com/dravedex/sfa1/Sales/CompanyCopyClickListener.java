/*
 * Routes a click on the company-copy button through the CopyDialogHolder to the confirm activity's
 * receipt printing.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

import com.dravedex.sales.R;

/**
 * Prints the holder's fileName labelled with the company copy string.
 */
class CompanyCopyClickListener implements View.OnClickListener {
    final CopyDialogHolder holder;

    CompanyCopyClickListener(CopyDialogHolder copyDialogHolder) {
        this.holder = copyDialogHolder;
    }

    @Override
    public void onClick(View view) {
        ActivitySalesConfirm activitySalesConfirm = this.holder.activity;
        // The activity and fileName are read from the holder at click time, so a fileName set
        // after construction is the one printed.
        activitySalesConfirm.printReceipt(activitySalesConfirm.getString(R.string.company_copy), this.holder.fileName);
    }
}
