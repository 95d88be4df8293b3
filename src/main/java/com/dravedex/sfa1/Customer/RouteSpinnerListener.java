/*
 * Handles route spinner selections: it turns the chosen label into a route date and an AppSettings
 * salesman id, then rebuilds the customer list.
 */
package com.dravedex.sfa1.Customer;

import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;

class RouteSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final ActivityCustomerList list;

    RouteSpinnerListener(ActivityCustomerList list)
    {
        this.list = list;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String itemValue = parent.getItemAtPosition(position).toString();
        list.routeDate = itemValue;

        // A date entry keeps its label as the route date and sets 1. The two fixed entries,
        // recognised by comparing labels with their string resources, override this: show-all sets
        // 3 and miss-call sets 2, and both use today's date.
        AppSettings.getInstance().setSalesmanId(1);

        if(itemValue.equals(list.getString(R.string.show_all))){
            AppSettings.getInstance().setSalesmanId(3);
            list.routeDate= list.today;
        }

        if(itemValue.equals(list.getString(R.string.miss_call))){
            AppSettings.getInstance().setSalesmanId(2);
            list.routeDate = list.today;
        }

        list.reloadList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
