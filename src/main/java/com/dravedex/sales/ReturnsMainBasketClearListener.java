/*
 * Handles the dialog confirmation that discards a return. It empties the returnbasket table
 * through the returns activity's adapter, then opens the visit main screen with clear-top and
 * single-top, and finishes the returns activity. Clearing comes first, so the basket is already
 * empty when the visit screen shows.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class ReturnsMainBasketClearListener implements DialogInterface.OnClickListener
{
    final ActivityReturnsMain parentActivity;
    final Context context;

    ReturnsMainBasketClearListener(ActivityReturnsMain activity, Context _context)
    {
        parentActivity = activity;
        context = _context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentActivity.dbAdapter.clearTable("returnbasket");

        Intent intent = new Intent(context, ActivityVisitMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        parentActivity.startActivity(intent);
        // finish closes the returns screen whether or not clear-top has already removed it.
        parentActivity.finish();
    }
}
