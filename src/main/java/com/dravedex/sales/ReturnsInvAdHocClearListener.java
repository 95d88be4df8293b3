/*
 * Handles the confirming dialog button on the ad-hoc returns screen. It empties the returnbasket
 * table, goes back to the visit screen and closes this one.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class ReturnsInvAdHocClearListener implements DialogInterface.OnClickListener {
    private final ActivityReturnsInvAdHocItems activity;
    private final Context context;

    ReturnsInvAdHocClearListener(ActivityReturnsInvAdHocItems activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dbHelper.clearTable("returnbasket");

        Intent intent = new Intent(context, ActivityVisitMain.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing ActivityVisitMain and closes the
        // screens stacked above it, rather than opening another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
