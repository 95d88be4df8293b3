/*
 * Wraps the fused location provider. start builds the clients, the callback and a high-accuracy
 * request, then builds the settings request. requestLocationUpdates has SettingsClient check the
 * location settings. On success, SettingsSuccessListener registers locationCallback, and
 * LocationCallbackImpl stores each fix and passes accurate ones to the LocationListener2 given to
 * setCallback. requestingUpdates keeps a second request from starting another check, and keeps a
 * stop from removing updates twice.
 */
package com.dravedex.sfa1.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

public final class LocationTracker {

    private FusedLocationProviderClient fusedLocationClient;
    private LocationTracker.LocationListener2 callback;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private LocationCallback locationCallback;
    private Location currentLocation;
    /**
     * Milliseconds. Updates are asked for every 10000 ms, and fastestInterval, 10000 / 2 = 5000
     * ms, caps how often they may arrive.
     */
    private final long updateInterval = 10000L;
    private final long fastestInterval = updateInterval / 2;
    private boolean requestingUpdates;

    // Accessors used by the listener classes of this package
    public static final LocationTracker.LocationListener2 getCallback(LocationTracker tracker) {
        return tracker.callback;
    }

    public static final void setCurrentLocation(LocationTracker tracker, Location location) {
        tracker.currentLocation = location;
    }

    public static final Location getCurrentLocation(LocationTracker tracker) {
        return tracker.currentLocation;
    }

    public static final FusedLocationProviderClient getFusedLocationClient(LocationTracker tracker) {
        return tracker.fusedLocationClient;
    }

    public static final LocationCallback getLocationCallback(LocationTracker tracker) {
        return tracker.locationCallback;
    }

    public static final LocationRequest getLocationRequest(LocationTracker tracker) {
        return tracker.locationRequest;
    }

    public final void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(this.locationRequest);
        this.settingsRequest = builder.build();
        // requestLocationUpdates sets requestingUpdates before its asynchronous settings check
        // finishes. The stopLocationUpdates that follows therefore resets the flag and calls
        // removeLocationUpdates at once, without waiting for that check.
        this.requestLocationUpdates();
        this.stopLocationUpdates();
    }

    /**
     * Order matters here. The callback and request must exist before buildSettingsRequest reads
     * locationRequest. start must also run before requestLocationUpdates or stopLocationUpdates,
     * which use the clients set here.
     */
    public final void start(Context context) {
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        this.settingsClient = LocationServices.getSettingsClient(context);
        this.createLocationCallback();
        this.createLocationRequest();
        this.buildSettingsRequest();
    }

    public final void setCallback(LocationTracker.LocationListener2 listener) {
        this.callback = listener;
    }

    public final void createLocationCallback() {
        this.locationCallback = new LocationCallbackImpl(this);
    }

    public final void createLocationRequest() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(this.updateInterval);
        this.locationRequest.setFastestInterval(this.fastestInterval);
        // 100 is LocationRequest.PRIORITY_HIGH_ACCURACY.
        this.locationRequest.setPriority(100);
    }

    /**
     * Lint's location permission check is silenced, so the caller must hold location permission
     * before the success listener registers updates.
     */
    @SuppressLint({"MissingPermission"})
    public final void requestLocationUpdates() {
        if (!this.requestingUpdates) {
            this.requestingUpdates = true;
            // The check is asynchronous. Updates are registered only in SettingsSuccessListener,
            // and a failure is only logged by SettingsFailureListener.
            Task<LocationSettingsResponse> task = this.settingsClient.checkLocationSettings(this.settingsRequest);
            task.addOnSuccessListener(new SettingsSuccessListener<>(this));
            task.addOnFailureListener(SettingsFailureListener.instance);
        }

    }

    public final void stopLocationUpdates() {
        if (this.requestingUpdates) {
            this.requestingUpdates = false;
            // Removal needs the same callback object that was registered, which is the one
            // createLocationCallback stored.
            this.fusedLocationClient.removeLocationUpdates(this.locationCallback);
        }

    }

    /**
     * Receives only the fixes that LocationCallbackImpl passes on, those with accuracy under 50
     * metres.
     */
    public interface LocationListener2 {
        void onLocationChanged(Location location);
    }
}
