/*
 * When the dialog button is pressed, deletes the selected return line by its code, then reloads
 * the list and the totals.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.util.Log;

class ReturnsInvAdHocRefreshListener implements DialogInterface.OnClickListener {
    private final ActivityReturnsInvAdHocItems activity;

    ReturnsInvAdHocRefreshListener(ActivityReturnsInvAdHocItems activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An exception at any step is logged and the later steps are skipped, so the list and
        // totals may still show the deleted line.
        try {
            activity.dbHelper.deleteReturnByBarcode(activity.selectedProductCode);
            activity.itemAdapter.changeCursor(activity.dbHelper.getReturnBasketLines(
                    AppSettings.getInstance().getWarehouseId(), AppSettings.getInstance().getDistanceLimit()));
            activity.itemAdapter.notifyDataSetChanged();
            activity.updateTotals();
        } catch (Exception e) {
            Log.e("exception", "Could not delete or reload the return basket line", e);
        }
    }
}
