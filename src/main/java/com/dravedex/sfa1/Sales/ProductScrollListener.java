/*
 * Forwards the vertical scroll distance of each scroll event on the list into the invoice
 * fragment's callback; the horizontal distance is dropped.
 */
package com.dravedex.sfa1.Sales;

import android.support.v7.widget.RecyclerView;

class ProductScrollListener extends RecyclerView.OnScrollListener {

    final SalesInvoiceFragment fragment;

    ProductScrollListener(SalesInvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        fragment.callback.onInvoiceScrolled(dy);
    }
}
