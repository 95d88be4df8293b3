/*
 * Sends a copy-button tap to the adapter's action listener with the position captured at bind and
 * the number of the invoice the holder currently shows.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class SalesInvoiceCopyListener implements View.OnClickListener {
    final SalesInvoiceAdapter adapter;
    final int position;
    final SalesInvoiceAdapter.SalesInvoiceViewHolder holder;

    SalesInvoiceCopyListener(SalesInvoiceAdapter adapter, int position, SalesInvoiceAdapter.SalesInvoiceViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onInvoiceAction(position, holder.invoice.invoiceNumber);
    }
}
