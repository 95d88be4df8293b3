// Stand-in for Google Play services' LocationRequest: how often fixes are wanted and how exact.
package com.google.android.gms.location;

public class LocationRequest {
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }
}
