/*
 * Opens the customer screen for a tapped route row, but only when the GPS provider is on. The row
 * id is always saved to SalesOrderState first. When GPS is off, the activity's access$000 is
 * called with the list's context instead of navigating.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;

class RouteItemClickListener implements AdapterView.OnItemClickListener
{
    final ActivityRouteMain _activity;

    RouteItemClickListener(ActivityRouteMain activity)
    {
        _activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The id is narrowed from long to int before it is stored, and this happens even when GPS
        // is off.
        SalesOrderState.getInstance().setLastOrderId((int) id);
        Intent activityCustomerMainIntent = new Intent(_activity, ActivityCustomerMain.class);
        activityCustomerMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        LocationManager manager = (LocationManager) _activity.getSystemService( Context.LOCATION_SERVICE );
        // Only the GPS provider is checked; network location being on does not count.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            ActivityRouteMain.access$000(_activity, parent.getContext());
        }
        else
        {
            _activity.startActivity(activityCustomerMainIntent);
        }
    }
}
