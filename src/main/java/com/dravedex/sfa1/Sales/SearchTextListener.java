/*
 * Filters the invoice list on every change of the search text.
 */
package com.dravedex.sfa1.Sales;

import android.support.v7.widget.SearchView;

class SearchTextListener implements SearchView.OnQueryTextListener {

    final SalesInvoiceFragment fragment;

    SearchTextListener(SalesInvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        fragment.filterInvoices(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks a submit as handled, so the SearchView runs no default action of
        // its own.
        return true;
    }
}
