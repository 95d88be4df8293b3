/*
 * Feeds SearchView text into ActivityPreSalesMain's product filter on every text change.
 * Submitting only clears the search box's focus.
 */
package com.dravedex.sales;

import android.widget.SearchView;

class PreSalesSearchListener implements SearchView.OnQueryTextListener {

	final ActivityPreSalesMain activity;

	final SearchView searchView;

	PreSalesSearchListener(ActivityPreSalesMain ctx, SearchView view) {
		this.activity = ctx;
		this.searchView = view;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		activity.searchQuery = newText;
		activity.applyProductFilter();
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		return false;
	}
}
