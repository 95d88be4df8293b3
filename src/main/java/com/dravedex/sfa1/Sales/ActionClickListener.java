/*
 * Opens the end-date picker of the owning SalesInvoiceFragment whenever the view this listener is
 * set on is clicked.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final SalesInvoiceFragment fragment;

    ActionClickListener(SalesInvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showEndDatePicker();
    }
}
