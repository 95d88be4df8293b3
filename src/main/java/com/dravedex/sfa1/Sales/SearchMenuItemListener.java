/*
 * Hides two other menu items while the search action view is expanded and shows them again when it
 * collapses.
 */
package com.dravedex.sfa1.Sales;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchMenuItemListener implements MenuItemCompat.OnActionExpandListener {

    final SalesInvoiceFragment fragment;
    final MenuItem firstItem;
    final MenuItem secondItem;

    SearchMenuItemListener(SalesInvoiceFragment fragment, MenuItem firstItem, MenuItem secondItem) {
        this.fragment = fragment;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        firstItem.setVisible(true);
        secondItem.setVisible(true);
        // Returning true from both callbacks lets the collapse or expand go ahead; false would
        // block it.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        firstItem.setVisible(false);
        secondItem.setVisible(false);
        return true;
    }
}
