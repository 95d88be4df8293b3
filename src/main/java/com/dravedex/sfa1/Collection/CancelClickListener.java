/*
 * Cancel button of the payment-type dialog; a click only dismisses the dialog.
 */
package com.dravedex.sfa1.Collection;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	public CancelClickListener(ActivityCollectionPayment2 activity) {
		this.activity = activity;
	}

	final ActivityCollectionPayment2 activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
