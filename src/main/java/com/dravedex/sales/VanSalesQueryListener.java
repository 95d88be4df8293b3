/*
 * Runs live product search on the van sales screen. Each text change stores the query on the
 * activity and reloads the list, while submitting only drops focus.
 */
package com.dravedex.sales;

import android.widget.SearchView;

class VanSalesQueryListener implements android.widget.SearchView.OnQueryTextListener {
    final ActivityVanSalesMain main;
    final SearchView view;
    VanSalesQueryListener(final ActivityVanSalesMain activity, final SearchView searchview) {
        main = activity;
        view = searchview;
    }

    public boolean onQueryTextChange(String newText) {
        main.searchQuery = newText;
        main.refreshProductList();
        // Returning false lets the SearchView continue with its default handling.
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        // The search already ran on each change, so submit just clears focus from the field.
        view.clearFocus();
        return false;
    }

}
