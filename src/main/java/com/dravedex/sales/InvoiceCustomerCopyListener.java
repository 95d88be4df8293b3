/*
 * Dialog button handler that prints the invoice on ActivityVanSalesInvoice, labelled with the
 * customer_copy string resource; it pairs with the company-copy handler.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class InvoiceCustomerCopyListener implements DialogInterface.OnClickListener {

	final ActivityVanSalesInvoice activity;

	InvoiceCustomerCopyListener(ActivityVanSalesInvoice ctx) {
		this.activity = ctx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.printInvoice(activity.getString(R.string.customer_copy));

	}
}
