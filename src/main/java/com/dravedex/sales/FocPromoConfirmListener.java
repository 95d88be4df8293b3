/*
 * Confirm-dialog handler that removes the incentives applied for the current promotion from the
 * basket, then closes ActivityVanSalesFOCPromo with RESULT_CANCELED.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

class FocPromoConfirmListener implements DialogInterface.OnClickListener {

	final ActivityVanSalesFOCPromo activity;

	FocPromoConfirmListener(ActivityVanSalesFOCPromo ctx) {
		this.activity = ctx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.basket.removeAppliedIncentives(activity.promoId);
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		} catch (Exception e) {
			// Any failure is only logged under the activity's tag, and finish is skipped, so the
			// screen stays open.
			Log.d(activity.tag, String.valueOf(e.getMessage()));
		}

	}

}
