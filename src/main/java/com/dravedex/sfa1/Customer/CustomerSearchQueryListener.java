/*
 * Filters the list as the user types: each text change stores the text in the activity's
 * searchText and rebuilds the list, while a submit only takes focus away from the search view.
 */
package com.dravedex.sfa1.Customer;

import android.widget.SearchView;

class CustomerSearchQueryListener implements SearchView.OnQueryTextListener {
    private final ActivityCustomerList list;
    private final SearchView searchView;

    CustomerSearchQueryListener(ActivityCustomerList list, SearchView searchView) {
        this.list = list;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        list.searchText = newText;
        list.reloadList();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query){
        searchView.clearFocus();
        return false;
    }
}
