/*
 * When the user confirms, checks the basket before opening the invoice screen. Only a basket with
 * at least one row for the current warehouse and the getDistanceLimit value from SalesOrderState
 * goes further. For a customer with a credit limit, the remaining credit is compared with the
 * recalculated basket total. Any exception is shown as a long toast and logged, and the screen
 * does not open.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

// opens the invoice when the basket has items and the credit limit, if any, is not exceeded
class CreditLimitDialogListener implements DialogInterface.OnClickListener
{
    final ActivityPreSalesCheckout _activity;

    CreditLimitDialogListener(ActivityPreSalesCheckout activity)
    {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {

            // With an empty basket the method ends without any message.
            if (_activity.db.countShopBasketRows(SalesOrderState.getInstance().getWarehouseId(),
                    SalesOrderState.getInstance().getDistanceLimit()) > 0) {
                // check if customer has credit limit
                boolean hasCreditLimit = _activity.db.hasCreditLimit(
                        SalesOrderState.getInstance().getDistanceLimit());
                if (hasCreditLimit) {
                    double creditLimit = _activity.db.getCreditRemaining(SalesOrderState.getInstance().getDistanceLimit());
                    // get order totals
                    Cursor txnTotals = _activity.db.recalculateBasketTotals(SalesOrderState.getInstance().getWarehouseId(),
                            SalesOrderState.getInstance().getDistanceLimit());
                    // If the totals cursor has no rows, the total stays 0, so the credit check
                    // passes.
                    double orderLineTotal = 0;

                    if (txnTotals.moveToFirst()) {
                        orderLineTotal = txnTotals.getDouble(txnTotals.getColumnIndex("linetotal"));
                    }

                    // close cursor
                    if (!txnTotals.isClosed()) {
                        txnTotals.close();
                    }

                    // Only a negative result blocks. With 500 remaining and a total of 620, the
                    // result is -120 and the order stops. A total of exactly 500 gives 0 and goes
                    // on to the invoice.
                    if (creditLimit - orderLineTotal < 0) {
                        // The message is the error string with the remaining credit appended.
                        Toast.makeText(_activity.getBaseContext(), _activity.getString(R.string.err_exceedcreditlimit)
                                + creditLimit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Intent nextScreen = new Intent(_activity.getBaseContext(), ActivityPreSalesInvoice.class);
                // With these flags, an invoice screen already in the task is brought to the front
                // and reused instead of a second one being stacked.
                nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                _activity.startActivity(nextScreen);
            }
        }
        catch (Exception e)
        {
            Toast.makeText(_activity.getBaseContext(), String.valueOf(e.getMessage()),
                    Toast.LENGTH_LONG).show();
            Log.d("ActivityPreSalesCheckout", String.valueOf(e.getMessage()));
        }
    }
}
