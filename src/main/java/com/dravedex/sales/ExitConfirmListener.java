package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Confirm handler for leaving a return. The return basket is cleared before leaving, so an
 * abandoned return leaves no items behind.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

    final ActivityReturnsInvoice invoiceActivity;
    final Context context;

    ExitConfirmListener(ActivityReturnsInvoice invoice, Context context) {
        invoiceActivity = invoice;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //------ Confirm Exit Return Dialog ---------
        // Clear "returnbasket" table and close activity
        invoiceActivity.dataAccess.clearTable("returnbasket");

        // CLEAR_TOP goes back to an existing visit screen instead of stacking a new one above the
        // invoice.
        Intent intent = new Intent(context, ActivityVisitMain.class);
        // Prevents multiple new Activities starting
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        invoiceActivity.startActivity(intent);

        // Close the invoice activity
        invoiceActivity.finish();
    }
}
