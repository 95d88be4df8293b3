/*
 * Forwards a delete tap on a payment row to the adapter's removeListener, reading
 * holder.payment.id at click time so it reports the payment the holder shows then.
 */
package com.dravedex.sfa1.Collection;

import android.view.View;

class PaymentDeleteClickListener implements View.OnClickListener {

	final PaymentListAdapter adapter;
	final PaymentListAdapter.PaymentViewHolder holder;

	PaymentDeleteClickListener(PaymentListAdapter adapter, PaymentListAdapter.PaymentViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		adapter.removeListener.onRemove(holder.payment.id);
	}


}
