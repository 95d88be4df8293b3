/*
 * Click handler on ActivityCustomerInfo that shows a take_picture toast, closes the given dialog,
 * and then starts the activity's takePhoto flow.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

class TakePictureClickListener implements View.OnClickListener {

	final ActivityCustomerInfo activity;
	final AlertDialog dialog;
	
	TakePictureClickListener(ActivityCustomerInfo ctx, AlertDialog d) {
		this.dialog = d;
		this.activity = ctx;
	}
	
	@Override
	public void onClick(View v) {
		Toast.makeText(activity.getApplicationContext(),
				R.string.take_picture, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
		activity.takePhoto();

	}

}
