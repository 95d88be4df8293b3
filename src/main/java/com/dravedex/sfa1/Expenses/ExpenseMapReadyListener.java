/*
 * Receives the map once MapView has loaded it, stores it on the fragment, then loads the expense's
 * stored position; storing comes first because showMarker does nothing while googleMap is null.
 */
package com.dravedex.sfa1.Expenses;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

class ExpenseMapReadyListener implements OnMapReadyCallback {

    final ExpenseMapFragment mapFragment;

    ExpenseMapReadyListener(ExpenseMapFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapFragment.googleMap = googleMap;
        mapFragment.loadCustomerLocation();
    }
}
