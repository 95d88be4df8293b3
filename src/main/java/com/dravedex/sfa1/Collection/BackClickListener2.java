/*
 * Makes the previous button behave like a system back press on ActivityCollectionPayment2.
 */
package com.dravedex.sfa1.Collection;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
	public BackClickListener2(ActivityCollectionPayment2 activity) {
		this.activity = activity;
	}

	final ActivityCollectionPayment2 activity;

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
