package com.dravedex.sales;

import android.content.DialogInterface;

/**
 * Dialog button that reloads the stock-take list and then closes the dialog.
 */
class DismissAndRefreshListener implements DialogInterface.OnClickListener {
    final ActivityStockTakeMain activity;

    DismissAndRefreshListener(ActivityStockTakeMain main) {
        this.activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.refreshList();
        dialog.dismiss();
    }
}
