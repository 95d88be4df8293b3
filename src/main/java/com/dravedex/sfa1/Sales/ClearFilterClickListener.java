/*
 * Resets the invoice date filter: both date fields are emptied, all six stored date parts are set
 * to zero, an expanded search view is closed and the invoice list is refreshed.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class ClearFilterClickListener implements View.OnClickListener {

    final SalesInvoiceFragment fragment;

    ClearFilterClickListener(SalesInvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.startDateEdit.setText("");
        fragment.endDateEdit.setText("");

        fragment.filterStartYear = 0;
        fragment.filterStartMonth = 0;
        fragment.filterStartDay = 0;

        fragment.filterEndYear = 0;
        fragment.filterEndMonth = 0;
        fragment.filterEndDay = 0;

        // A search item that is already collapsed is left untouched.
        if(fragment.searchMenuItem.isActionViewExpanded()){
            fragment.searchMenuItem.collapseActionView();
        }

        fragment.refreshInvoiceList();
    }
}
