/*
 * Handles confirmation of leaving the pre-sales screen. It empties the shopbasket table, returns
 * to ActivityVisitMain and finishes ActivityPreSalesMain.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class PreSalesExitListener implements DialogInterface.OnClickListener {

	final ActivityPreSalesMain activity;
	final Context context;
	PreSalesExitListener(ActivityPreSalesMain ctx, Context context) {
       this.activity = ctx;
       this.context = context;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dbHelper.clearTable("shopbasket"); //Reset basket
		Intent intent = new Intent(context, ActivityVisitMain.class);
		// CLEAR_TOP with SINGLE_TOP reuses an ActivityVisitMain already in the back stack and
		// closes the screens above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	             | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
		
	}
}
