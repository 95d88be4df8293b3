/*
 * Dialog button handler that closes the dialog it was clicked in and does nothing else.
 */
package com.dravedex.sfa1.StockTake;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ActivityStockTakeMain stockTakeActivity;

    DismissDialogListener(ActivityStockTakeMain activity) {

        this.stockTakeActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        dialog.dismiss();
    }
}
