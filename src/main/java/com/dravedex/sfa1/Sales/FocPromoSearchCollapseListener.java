/*
 * Handles the search menu item: collapsing it clears the product filter by passing an empty query,
 * and returning true from both methods lets the expand and collapse proceed.
 */
package com.dravedex.sfa1.Sales;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class FocPromoSearchCollapseListener implements MenuItemCompat.OnActionExpandListener {
    final ActivityVanSalesFOCPromo2 activity;

    FocPromoSearchCollapseListener(ActivityVanSalesFOCPromo2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.filterProducts("");
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
