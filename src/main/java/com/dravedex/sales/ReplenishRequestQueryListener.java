/*
 * Drives live product search on the replenish request screen. Each text change stores the query on
 * the activity and reloads the list, while submitting only drops focus.
 */
package com.dravedex.sales;

import android.widget.SearchView;

class ReplenishRequestQueryListener implements android.widget.SearchView.OnQueryTextListener {
    final ActivityReplenishRequest request;
    final SearchView view;
    ReplenishRequestQueryListener(final ActivityReplenishRequest activity, final SearchView searchview) {
        request = activity;
        view = searchview;
    }

    public boolean onQueryTextChange(String newText) {
        request.searchQuery = newText;
        request.refreshProductList();
        // Returning false lets the SearchView carry on with its default handling.
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        // The search already ran on each change, so submit only clears focus from the search
        // field.
        view.clearFocus();
        return false;
    }

}
