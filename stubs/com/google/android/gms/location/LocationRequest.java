/*
 * Stand-in for Play services' location request (not served here at the app's API): how often fixes
 * are wanted, how far apart, and until when. Fixes come from the GPS provider at any priority, and
 * LocationManager has no fastest interval: both are taken as hints.
 */
package com.google.android.gms.location;

import android.os.SystemClock;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000L;
    private float smallestDisplacement;
    private long expirationTime = Long.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /** The request expires this long from now (SystemClock.elapsedRealtime). */
    public LocationRequest setExpirationDuration(long millis) {
        expirationTime = SystemClock.elapsedRealtime() + millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /** The elapsedRealtime at which the request expires, Long.MAX_VALUE for never. */
    public long getExpirationTime() {
        return expirationTime;
    }
}
