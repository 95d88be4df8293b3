/*
 * Search box callback that stores each text change in report.searchText and reloads the rows, so
 * filtering follows typing; submitting only clears focus.
 */
package com.dravedex.sfa1.Report;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final ActivityInventoryReport report;
    final SearchView searchView;

    SearchQueryListener(ActivityInventoryReport report, SearchView searchView) {
        this.report = report;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        report.searchText = newText;
        report.loadReportRows();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        return false;
    }
}
