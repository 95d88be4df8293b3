/*
 * Turns a tap on an invoice card into an onInvoiceSelected call carrying that row's invoice
 * number.
 */
package com.dravedex.sfa1.Return;

import android.view.View;

class InvoiceItemClickListener implements View.OnClickListener {

    final ReturnInvoiceAdapter.InvoiceViewHolder holder;
    final ReturnInvoiceAdapter adapter;

    InvoiceItemClickListener(ReturnInvoiceAdapter.InvoiceViewHolder holder, ReturnInvoiceAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int pos = holder.getAdapterPosition();
        // getAdapterPosition is negative while the row isn't bound to a position, for example
        // during removal, so the tap is ignored.
        if (pos < 0) {
            return;
        }
        ReturnInvoice item = adapter.items.get(pos);
        adapter.listener.onInvoiceSelected(item.invoiceNumber);
    }
}
