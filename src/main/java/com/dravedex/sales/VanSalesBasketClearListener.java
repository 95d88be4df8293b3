/*
 * When the dialog is confirmed, this empties the van sales basket table, returns to the visit
 * screen and closes the van sales screen.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class VanSalesBasketClearListener implements DialogInterface.OnClickListener {
    final ActivityVanSalesMain main;
    final Context context;
    VanSalesBasketClearListener(final ActivityVanSalesMain activity, final Context context) {
        main = activity;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The basket table is cleared before navigating away.
        main.db.clearTable("vanshopbasket");
        Intent visit = new Intent(context, ActivityVisitMain.class);
        // These flags reuse an existing visit screen on the back stack and drop the activities
        // above it.
        visit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        main.startActivity(visit);
        // finish closes the van sales screen so back navigation does not return to it.
        main.finish();
    }
}
