/*
 * Handles the dialog confirmation on the returns product screen. It empties the returnbasket
 * table, opens the visit main screen with clear-top and single-top, then calls onBackPressed on
 * the product activity. Clearing comes first, so the basket is already empty when the visit screen
 * shows.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class ReturnsProductBasketClearListener implements DialogInterface.OnClickListener
{
    final ActivityReturnsProduct parentActivity;
    final Context context;

    ReturnsProductBasketClearListener(ActivityReturnsProduct activity, Context _context)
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
        // Runs the activity's own back handling rather than calling finish directly.
        parentActivity.onBackPressed();
    }
}
