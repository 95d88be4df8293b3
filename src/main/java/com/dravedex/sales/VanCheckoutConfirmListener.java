/*
 * Handles confirmation of the van-sales checkout dialog. Nothing happens when the basket for the
 * current warehouse and getDistanceLimit() is empty. Otherwise a customer with a credit limit is
 * blocked if the basket total exceeds the remaining credit. Every other case opens the sales
 * confirmation screen. Any exception is shown in a long toast and logged.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

class VanCheckoutConfirmListener implements DialogInterface.OnClickListener {
    final ActivityVanSalesCheckout checkout;

    VanCheckoutConfirmListener(ActivityVanSalesCheckout checkout) {
        this.checkout = checkout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (checkout.dbHelper.getVanShopBasketRowCount(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit()) > 0) {
                if (checkout.dbHelper.hasCreditLimit(SalesOrderState.getInstance().getDistanceLimit())) {
                    // remainingCredit minus the basket's line total gives the balance. With 500
                    // remaining and a total of 620 the balance is -120, so a toast shows the error
                    // text followed by 500 and checkout stops.
                    double creditRemaining = checkout.dbHelper.getCreditRemaining(SalesOrderState.getInstance().getDistanceLimit());
                    Cursor cursor = checkout.dbHelper.getVanShopBasketTotals(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
                    double lineGrossTotal = 0.0;
                    // If the totals cursor has no row, the total counts as 0 and the credit check
                    // passes.
                    if (cursor.moveToFirst()) {
                        lineGrossTotal = cursor.getDouble(cursor.getColumnIndex("linetotal"));
                    }

                    if (!cursor.isClosed()) {
                        cursor.close();
                    }

                    double balance = creditRemaining - lineGrossTotal;
                    if (balance < 0) {
                        Toast.makeText(checkout.getBaseContext(), checkout.getString(R.string.err_exceedcreditlimit) + creditRemaining, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Intent intent = new Intent(checkout.getBaseContext(), com.dravedex.sfa1.Sales.ActivitySalesConfirm.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing confirmation activity in the task
                // and drops the activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                checkout.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(checkout.getBaseContext(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
            Log.d("ActivityVanSalesCheckout", String.valueOf(e.getMessage()));
        }
    }

}
