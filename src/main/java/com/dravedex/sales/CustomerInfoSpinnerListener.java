/*
 * Filters the customer info list by area whenever a spinner item is chosen.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

class CustomerInfoSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    final ActivityCustomerInfoMain main;

    CustomerInfoSpinnerListener(final ActivityCustomerInfoMain activity) {
        main = activity;
    }


    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The selected item's toString text goes to filterByArea unchanged.
        String C1SName = parent.getItemAtPosition(pos).toString();

        main.filterByArea(C1SName);
    }

    /**
     * Losing the selection leaves the current area filter as it is.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
