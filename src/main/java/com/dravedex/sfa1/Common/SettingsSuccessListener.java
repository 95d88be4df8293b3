/*
 * Runs when the location settings check succeeds. It registers the tracker's callback for updates
 * with the tracker's request, reading both, along with the client, through LocationTracker's
 * static accessors.
 */
package com.dravedex.sfa1.Common;

import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

final class SettingsSuccessListener<TResult> implements OnSuccessListener<LocationSettingsResponse> {

    final LocationTracker tracker;

    SettingsSuccessListener(LocationTracker l) {
        this.tracker = l;
    }

    @Override
    public final void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        FusedLocationProviderClient client = LocationTracker.getFusedLocationClient(this.tracker);
        LocationRequest request = LocationTracker.getLocationRequest(this.tracker);
        LocationCallback callback = LocationTracker.getLocationCallback(this.tracker);
        // myLooper is the looper of the thread running this listener. For a Task success listener
        // added without an executor, that is the main thread, so location results are delivered
        // there.
        Looper looper = Looper.myLooper();
        client.requestLocationUpdates(request, callback, looper);
    }
}
