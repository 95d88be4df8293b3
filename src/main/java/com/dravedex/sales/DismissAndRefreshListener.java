/*
 * Dialog button handler that asks the stock-take main activity to rebuild its product list and
 * then dismisses the dialog, so the refresh happens first.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.StockTake.ActivityStockTakeMain;

import android.content.DialogInterface;

public class DismissAndRefreshListener implements DialogInterface.OnClickListener {
    final ActivityStockTakeMain activity;

    public DismissAndRefreshListener(ActivityStockTakeMain main) {
        this.activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.refreshProductList();
        dialog.dismiss();
    }
}
