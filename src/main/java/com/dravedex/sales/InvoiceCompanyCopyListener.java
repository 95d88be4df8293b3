/*
 * Dialog button handler that prints the invoice on ActivityVanSalesInvoice, labelled with the
 * company_copy string resource.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class InvoiceCompanyCopyListener implements DialogInterface.OnClickListener {

	final ActivityVanSalesInvoice activity;

	InvoiceCompanyCopyListener(ActivityVanSalesInvoice ctx) {
		this.activity = ctx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.printInvoice(activity.getString(R.string.company_copy));
	}

}
