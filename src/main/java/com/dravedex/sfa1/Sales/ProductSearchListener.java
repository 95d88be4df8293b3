/*
 * Filters the product list as the user types by storing the query on the activity and refiltering;
 * submitting only clears the search field's focus.
 */
package com.dravedex.sfa1.Sales;

import android.widget.SearchView;

class ProductSearchListener implements SearchView.OnQueryTextListener {
    final ActivitySalesProductList productList;
    final SearchView searchView;

    ProductSearchListener(ActivitySalesProductList productList, SearchView searchView) {
        this.productList = productList;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        productList.searchQuery = newText;
        productList.filterProductList();
        // Returning false here and on submit leaves SearchView's default handling in place as
        // well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        return false;
    }
}
