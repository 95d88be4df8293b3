/*
 * Re-runs the product list on every keystroke by storing the query on the activity and calling
 * refreshProductList, while submit only clears the search field's focus. Both methods return
 * false, leaving the SearchView's own handling in place.
 */
package com.dravedex.sfa1.Replenishment;

import android.widget.SearchView;

class SearchQueryListener
        implements SearchView.OnQueryTextListener
{
  final ActivityReplenishmentRequest activity;
  final SearchView searchView;

  SearchQueryListener(ActivityReplenishmentRequest activity, SearchView searchView)
  {
    this.activity = activity;
    this.searchView = searchView;
  }

  public boolean onQueryTextChange(String query)
  {
    this.activity.searchQuery = query;
    this.activity.refreshProductList();
    return false;
  }

  public boolean onQueryTextSubmit(String query)
  {
    this.searchView.clearFocus();
    return false;
  }
}
