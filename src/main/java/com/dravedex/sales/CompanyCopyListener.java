/*
 * Dialog button handler that prints the invoice's company copy by passing the localized
 * company-copy label to the invoice's printCopy.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class CompanyCopyListener implements DialogInterface.OnClickListener {
    final ActivityPreSalesInvoice invoice;

    CompanyCopyListener(ActivityPreSalesInvoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        invoice.printCopy(invoice.getString(R.string.company_copy));
    }

}
