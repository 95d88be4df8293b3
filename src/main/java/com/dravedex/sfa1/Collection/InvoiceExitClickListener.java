/*
 * Runs from a dialog button on ActivityCollectionInvoice and ignores which button was pressed; it
 * does the database work first and the navigation after it.
 */
package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravedex.sales.ActivityVisitMain;

// Clears the collection baskets and returns to the visit screen
class InvoiceExitClickListener implements DialogInterface.OnClickListener {
    final ActivityCollectionInvoice activity;
    final Context context;

    InvoiceExitClickListener(ActivityCollectionInvoice activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both baskets are emptied before leaving, so the next collection starts without leftover
        // payment or invoice rows.
        activity.dbHelper.clearTable("collpaybasket");
        activity.dbHelper.clearTable("collinvbasket");

        Intent i = new Intent(context, ActivityVisitMain.class);
        // CLEAR_TOP together with SINGLE_TOP brings back an existing ActivityVisitMain and drops
        // the screens above it, rather than stacking a new instance.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);
        // finish closes this screen even when ActivityVisitMain was not below it in the back
        // stack.
        activity.finish();
    }
}
