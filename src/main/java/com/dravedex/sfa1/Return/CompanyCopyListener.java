/*
 * Prints the receipt labelled with the company copy string. It reaches the confirm activity
 * through the dialog show listener that created it.
 */
package com.dravedex.sfa1.Return;

import android.view.View;

import com.dravedex.sales.R;

class CompanyCopyListener implements View.OnClickListener {

    final ConfirmDialogShowListener listener;

    CompanyCopyListener(ConfirmDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.activity.printReceipt(listener.activity.getString(R.string.company_copy));
    }
}
