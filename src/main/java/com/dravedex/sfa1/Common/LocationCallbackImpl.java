/*
 * Receives fused location results for a LocationTracker. It stores the latest fix as the tracker's
 * current location and forwards accurate fixes to the tracker's callback.
 */
package com.dravedex.sfa1.Common;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationCallbackImpl extends LocationCallback {

    final LocationTracker tracker;

    LocationCallbackImpl(LocationTracker l) {
        this.tracker = l;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        if (locationResult != null) {
            Location lastLocation = locationResult.getLastLocation();
            // The fix is stored even when it is too inaccurate to report, so getCurrentLocation
            // can return a location the callback never received.
            LocationTracker.setCurrentLocation(this.tracker, lastLocation);
            // Only fixes accurate to within 50 metres are reported
            if (LocationTracker.getCurrentLocation(this.tracker).getAccuracy() < 50) {
                // getCallback is used without a null check, so setCallback must be called before
                // results arrive.
                LocationTracker.getCallback(this.tracker).onLocationChanged(LocationTracker.getCurrentLocation(this.tracker));
            }
        }

    }
}
