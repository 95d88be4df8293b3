/*
 * Passes the date picked in the spinner, as the selected item's string, to the route main
 * activity's selectVisitDate. An empty selection is ignored.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

class RouteMainSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityRouteMain routeMainActivity;

    RouteMainSelectListener(ActivityRouteMain routeMainActivity){
        this.routeMainActivity = routeMainActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        String visitDate = parent.getItemAtPosition(position).toString();
        this.routeMainActivity.selectVisitDate(visitDate);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
