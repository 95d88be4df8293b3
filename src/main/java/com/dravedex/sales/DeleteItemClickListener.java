/*
 * Confirms deletion of a checkout line. It removes the item from the shop basket for the current
 * warehouse and distance limit, then refreshes the checkout. When the basket is then empty, it
 * returns to the pre-sales main screen; otherwise it rebinds the checkout list to fresh order
 * lines. Every call goes through the checkout activity's database helper and adapter, and any
 * exception is only logged.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    final ActivityPreSalesCheckout checkout;
    final String itemCode;
    final String itemName;
    final int itemId;
    final int deleteMode;

    DeleteItemClickListener(ActivityPreSalesCheckout checkout, String itemCode, String itemName, int itemId, int deleteMode) {
        this.checkout = checkout;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.itemId = itemId;
        this.deleteMode = deleteMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            this.checkout.dbHelper.removeShopBasketItem(
                    SalesOrderState.getInstance().getWarehouseId(),
                    SalesOrderState.getInstance().getDistanceLimit(),
                    this.itemCode,
                    this.itemName,
                    this.itemId,
                    this.deleteMode);

            // The item reset and reload run only when deleteMode is 0, but totals are refreshed
            // for every mode.
            if (this.deleteMode == 0) {
                this.checkout.resetItemState();
                this.checkout.reloadItems();
            }
            this.checkout.refreshTotals();

            // The count is taken after the delete, so removing the last line yields 0 and leaves
            // the checkout.
            int remaining = this.checkout.dbHelper.countShopBasketRows(
                    SalesOrderState.getInstance().getWarehouseId(),
                    SalesOrderState.getInstance().getDistanceLimit());

            if (remaining == 0) {
                Intent intent = new Intent(this.checkout, ActivityPreSalesMain.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing main activity and clears everything
                // above it, instead of stacking a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.checkout.startActivity(intent);
                this.checkout.finish();
            } else {
                this.checkout.adapter.changeCursor(
                        this.checkout.dbHelper.getSalesOrderLines(
                                SalesOrderState.getInstance().getWarehouseId(),
                                SalesOrderState.getInstance().getDistanceLimit()));
                this.checkout.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.d(this.checkout.logTag, String.valueOf(e.getMessage()), e);
        }
    }
}
