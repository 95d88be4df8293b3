/*
 * Starts the entry screen for the payment type chosen in the dialog: index 0 opens
 * ActivityCollectionPayItem, 1 opens ActivityCollectionPayChq2 and 2 opens
 * ActivityCollectionPayBank2.
 */
package com.dravedex.sfa1.Collection;

import android.content.DialogInterface;
import android.content.Intent;

class PaymentTypeClickListener2 implements DialogInterface.OnClickListener {
	public PaymentTypeClickListener2(ActivityCollectionPayment2 activity) {
		this.activity = activity;
	}

	final ActivityCollectionPayment2 activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent addPayment_view = null;

		switch (which) {
			case 0:
				addPayment_view =
						new Intent(activity.getApplicationContext(),
								ActivityCollectionPayItem.class);
				break;
			case 1:
				addPayment_view =
						new Intent(activity.getApplicationContext(),
								ActivityCollectionPayChq2.class);
				break;
			case 2:
				addPayment_view =
						new Intent(activity.getApplicationContext(),
								ActivityCollectionPayBank2.class);
				break;
			// Any other index returns early and leaves the dialog open.
			default:
				return;
		}
		// If the target screen is already on the back stack, CLEAR_TOP removes the screens above
		// it and SINGLE_TOP reuses that instance instead of creating a new one.
		addPayment_view.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(addPayment_view);
		// The dialog is dismissed only after the new screen has been started.
		dialog.dismiss();
	}
}
