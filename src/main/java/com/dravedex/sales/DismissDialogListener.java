package com.dravedex.sales;

import com.dravedex.sfa1.StockTake.ActivityStockTakeMain;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses the dialog, without refreshing the stock-take activity
 * it is constructed with.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final ActivityStockTakeMain activity;

    DismissDialogListener(ActivityStockTakeMain main) {
        this.activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
