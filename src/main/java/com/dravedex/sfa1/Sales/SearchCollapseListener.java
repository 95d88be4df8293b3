/*
 * Search action-view listener for the FOC promotion screen: expanding is always allowed, and
 * collapsing first clears the filter by calling filterItems with an empty string.
 */
package com.dravedex.sfa1.Sales;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchCollapseListener implements MenuItemCompat.OnActionExpandListener {

    final ActivityPreSalesFOCPromo2 promo;

    SearchCollapseListener(ActivityPreSalesFOCPromo2 promo) {
        this.promo = promo;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {

        return true;

    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        promo.filterItems("");
        return true;  // Return true to collapse action view
    }

}
