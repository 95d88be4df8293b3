/*
 * On the returns confirm screen, empties the returnbasket table through activity.db, returns to an
 * existing ActivityVisitMain with the screens above it closed, and finishes this screen.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class ReturnsInvConfirmBasketListener implements DialogInterface.OnClickListener {
    private final ActivityReturnsInvConfirm activity;
    private final Context context;

    ReturnsInvConfirmBasketListener(ActivityReturnsInvConfirm activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.db.clearTable("returnbasket");

        Intent intent = new Intent(context, ActivityVisitMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
