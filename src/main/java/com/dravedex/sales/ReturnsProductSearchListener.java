/*
 * Drives a live product filter: every text change stores the query in the activity's searchText
 * and calls filterProducts, while submitting only drops focus from the search box.
 */
package com.dravedex.sales;

import android.widget.SearchView;

class ReturnsProductSearchListener implements SearchView.OnQueryTextListener
{
    final ActivityReturnsProduct parentActivity;
    final SearchView view;

    ReturnsProductSearchListener(ActivityReturnsProduct activity, SearchView v)
    {
        parentActivity = activity;
        view = v;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        parentActivity.searchText = s;
        parentActivity.filterProducts();
        // Returning false leaves the SearchView's default handling in place for both events.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        view.clearFocus();
        return false;
    }
}
