/*
 * Switches the customer map between the device's current location and the customer's location on
 * each tap of the button.
 */
package com.dravedex.sales;

import android.view.View;

class LocationToggleClickListener implements android.view.View.OnClickListener {

    final ActivityCustomerMain main;

    LocationToggleClickListener(final ActivityCustomerMain activity){
        main = activity;
    }

    public void onClick(View v) {
        // toggle between the current location and the customer's location
        main.loaded = !main.loaded;
        if (main.loaded) {
            if (main.currentLocation != null) {
                main.showCustomerOnMap(main.currentLocation, "Your Current Location", 60);
            }
        } else {
            if (main.customerLocation != null) {
                main.showCustomerOnMap(main.customerLocation, main.shopName, 30);
            }
        }
    }
}
