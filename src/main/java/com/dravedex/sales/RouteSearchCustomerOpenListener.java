/*
 * When a customer is tapped in the advanced search results, stores its row id through
 * AppSettings.setLastOrderId and opens ActivityCustomerMain. If that activity already exists in
 * the task, it is reused instead of stacked.
 */
package com.dravedex.sales;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class RouteSearchCustomerOpenListener implements AdapterView.OnItemClickListener {

    final ActivityRouteAdvanceSearch routeSearchActivity;

    RouteSearchCustomerOpenListener(ActivityRouteAdvanceSearch routeSearchActivity){
        this.routeSearchActivity = routeSearchActivity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is handed over through the AppSettings singleton, because this intent carries no
        // extras.
        AppSettings.getInstance().setLastOrderId((int) id);
        Intent intent = new Intent(routeSearchActivity.getApplicationContext(), ActivityCustomerMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.routeSearchActivity.startActivity(intent);
    }
}
