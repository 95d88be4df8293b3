/*
 * Dialog button handler for ActivityCustomerInfo that simply closes the dialog it is attached to,
 * whichever button was pressed.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class CustomerInfoDismissListener implements DialogInterface.OnClickListener{

	final ActivityCustomerInfo activity;
	
	CustomerInfoDismissListener(ActivityCustomerInfo ctx) {
		this.activity = ctx;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
