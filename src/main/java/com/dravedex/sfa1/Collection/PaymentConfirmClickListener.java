package com.dravedex.sfa1.Collection;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;

/**
 * Next button of the payment screen: opens the confirmation only when the payments in the basket,
 * credit notes included, add up to the invoice total; otherwise says they do not match.
 */
class PaymentConfirmClickListener implements View.OnClickListener {
	final ActivityCollectionPayment2 activity;

	PaymentConfirmClickListener(ActivityCollectionPayment2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String paymentTotal = activity.dataHelper.getCollectedPaymentText(
				AppSettings.getInstance().getWarehouseId(),
				AppSettings.getInstance().getDistanceLimit());

		if (paymentTotal.equals(activity.invoiceTotal)) {
			activity.startActivity(new Intent(activity, ActivityCollectionConfirm2.class));
		} else {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.confirm_collection)
					.setMessage(R.string.err_payment_invoice_not_match)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, null)
					.show();
		}
	}
}
