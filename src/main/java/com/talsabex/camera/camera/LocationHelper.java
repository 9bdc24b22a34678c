/*
 * Keeps the most recent device position for the camera page. start() seeds it with the newest
 * last-known fix among the enabled providers and then subscribes the listener to each of them. The
 * listener overwrites the field on every update, and getLocation() hands out whatever is there.
 * stop() ends every subscription of the listener. Nothing is read or requested unless fine
 * location is granted.
 */
package com.talsabex.camera.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device's location while the camera page runs, so pictures can carry where they
 * were taken. Does nothing without the location permission.
 */
public class LocationHelper {
    private final Activity activity;
    private final LocationManager locationManager;
    /**
     * Null until a fix is known; written by start() and by the listener's callback.
     */
    private Location location;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void start() {
        if (!permitted()) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp, so a provider with an older fix cannot
            // replace a newer one already held.
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
            // Asks each enabled provider for at most one update per 10 000 ms, and only after a
            // move of 10 m.
            locationManager.requestLocationUpdates(provider, 10000L, 10f, listener);
        }
    }

    public void stop() {
        locationManager.removeUpdates(listener);
    }

    /** The last known location, or null. */
    public Location getLocation() {
        return location;
    }
}
