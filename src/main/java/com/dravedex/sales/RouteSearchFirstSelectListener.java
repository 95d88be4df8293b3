/*
 * Reruns the advanced customer search whenever the first filter spinner changes, at any position.
 * refreshSearch takes no arguments, so the new value is not passed along.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

class RouteSearchFirstSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityRouteAdvanceSearch routeSearchActivity;
    RouteSearchFirstSelectListener(ActivityRouteAdvanceSearch routeSearchActivity){
        this.routeSearchActivity = routeSearchActivity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
       this.routeSearchActivity.refreshSearch();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
