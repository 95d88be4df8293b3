/*
 * Handles the confirm button for clearing the return basket. It empties the returnbasket table
 * through the activity's database, brings the visit screen back to the front, and finishes the
 * returns activity.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class ClearReturnBasketListener implements DialogInterface.OnClickListener {
    final ActivityReturnsInvItems activity;
    final Context context;

    ClearReturnBasketListener(ActivityReturnsInvItems activity,
                              Context context) {
        this.activity = activity;
        this.context = context;
    }


    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Delete all items in basket
        activity.database.clearTable("returnbasket");
        gotoSaleType();cleanup();
    }

    private void gotoSaleType() {
        Intent intent = new Intent(context, ActivityVisitMain.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing visit screen in the task and removes the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private void cleanup() {
        activity.finish();
    }
}
