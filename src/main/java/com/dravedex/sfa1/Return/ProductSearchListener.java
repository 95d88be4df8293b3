/*
 * Filters the product list as the search text changes. Each change stores the text in the
 * activity's searchQuery before calling updateProductList.
 */
package com.dravedex.sfa1.Return;

import android.widget.SearchView;

class ProductSearchListener implements SearchView.OnQueryTextListener {

    final ActivityReturnProductMain activity;
    final SearchView searchView;

    ProductSearchListener(ActivityReturnProductMain activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.searchQuery = newText;
        activity.updateProductList();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus from the search box, because filtering already happened on
        // each change.
        searchView.clearFocus();
        return false;
    }
}
