/*
 * Filters the stock-take product list as the user types: each change stores the query on the
 * activity and reloads the list.
 */
package com.dravedex.sales;

import android.widget.SearchView;

class StockTakeSearchListener implements SearchView.OnQueryTextListener {
    private final SearchView searchView;
    private final ActivityCustomerStockTake activity;

    StockTakeSearchListener(ActivityCustomerStockTake activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only takes focus off the field, and returning false leaves the SearchView's
        // default handling in place.
        searchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.searchText = newText;
        activity.reloadProductList();
        return false;
    }
}
