/*
 * Reads the newest last-known fix across the enabled providers and reports it once through the
 * callback.
 */
package com.app.model;

import android.content.Context;
import android.location.Location;

import com.app.controller.DataCallback;

/**
 * One-shot location: the last known position as {latitude, longitude}, or null when none is known
 * or the permission is missing.
 */
public class LocationManager {
    private final Context context;

    public LocationManager(Context context) {
        this.context = context;
    }

    public void start(DataCallback<double[]> callback) {
        android.location.LocationManager manager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Takes the fix with the latest time, whichever provider gave it.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without permission, any fix already found is dropped, so the result is null.
            best = null;
        }
        // Always called exactly once, synchronously on the caller's thread, with a null for "no
        // position".
        callback.dataCallback(best == null ? null : new double[]{best.getLatitude(), best.getLongitude()});
    }
}
