/*
 * Dialog click handler that empties the three basket tables through the payment activity's
 * collectionData, then returns to ActivityVisitMain and finishes the payment activity. The context
 * only builds the intent, while the activity starts it.
 */
package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravedex.sales.ActivityVisitMain;

class ClearBasketAndExitListener implements DialogInterface.OnClickListener {

    final ActivityCollectionPayment activity;
    final Context context;

    ClearBasketAndExitListener(ActivityCollectionPayment activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.collectionData.clearTable("collpaybasket");
        activity.collectionData.clearTable("collinvbasket");
        activity.collectionData.clearTable("chequeimages");

        Intent intent = new Intent(context, ActivityVisitMain.class);
        // CLEAR_TOP with SINGLE_TOP reuses an ActivityVisitMain already on the back stack and
        // removes the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
