/*
 * Runs live product search on the stock-take screen. Every text change stores the query on the
 * activity and reloads its product list, while a submit only clears the search box's focus.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.StockTake.ActivityStockTakeMain;

import android.widget.SearchView;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    final ActivityStockTakeMain activity;
    final SearchView searchView;

    public SearchQueryListener(ActivityStockTakeMain host, SearchView searchView) {
        this.activity = host;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.searchView.clearFocus();
        // Returning false leaves the SearchView's default handling of the event in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.activity.searchQuery = newText;
        this.activity.refreshProductList();
        return false;
    }
}
