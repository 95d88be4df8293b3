/*
 * Dialog button handler that prints the customer copy by passing the localized customer-copy label
 * to the invoice's printCopy.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class CustomerCopyListener implements DialogInterface.OnClickListener {
    final ActivityPreSalesInvoice invoice;

    CustomerCopyListener(ActivityPreSalesInvoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        invoice.printCopy(invoice.getString(R.string.customer_copy));
    }

}
