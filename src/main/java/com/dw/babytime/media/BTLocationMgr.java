/*
 * Keeps a single best fix in currentLocation. startLocation seeds it from each enabled provider's
 * last known location, then the listener feeds it updates on the main looper. Both paths pass
 * through isBetter, and onLocationListener is called only when a listener update replaces the fix.
 * Call startLocation after permission is granted and stopLocation to pause. After release,
 * locationManager is null, so this object cannot start again.
 */
package com.dw.babytime.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Where the device is, for the place of new photos, videos and records: while started it takes
 * updates from the network and GPS providers (with location permission) and keeps the best recent
 * fix, starting from the last known one.
 */
public class BTLocationMgr {
    /**
     * Updates are requested at most every 2000 ms and after 10 m of movement.
     */
    private static final long MIN_TIME = 2000;
    private static final float MIN_DISTANCE = 10;
    /**
     * Two minutes in milliseconds (120000); the time gap beyond which only age decides.
     */
    private static final long NEWER = 2 * 60 * 1000;

    public interface OnLocationListener {
        void onLocationChanged(Location location);
    }

    private final Context context;
    private LocationManager locationManager;
    private Location currentLocation;
    private OnLocationListener onLocationListener;
    private boolean started;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates that are not better are dropped silently, so the callback fires only when
            // currentLocation changes.
            if (isBetter(location, currentLocation)) {
                currentLocation = location;
                if (onLocationListener != null) {
                    onLocationListener.onLocationChanged(location);
                }
            }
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

    public BTLocationMgr(Context context) {
        // Keeps the application context when one exists, so this object does not hold on to a
        // screen's context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnLocationListener(OnLocationListener l) {
        onLocationListener = l;
    }

    /** a newer fix wins unless it is much less accurate; a fix 2 minutes newer always wins */
    private static boolean isBetter(Location location, Location current) {
        if (location == null) {
            return false;
        }
        if (current == null) {
            return true;
        }
        // Lower accuracy values are better. Example: a fix 30 s newer with accuracy 150 m against
        // 20 m gives accuracyDelta 130 ≤ 200, so it wins. A fix 10 s older and less accurate
        // loses. A fix more than 2 minutes older always loses.
        long delta = location.getTime() - current.getTime();
        if (delta > NEWER) {
            return true;
        }
        if (delta < -NEWER) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        return accuracyDelta <= 0 || (delta > 0 && accuracyDelta <= 200);
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        // Guards against registering the listener twice. Without permission nothing happens and
        // started stays false.
        if (started || locationManager == null || !hasPermission()) {
            return;
        }
        // Network is tried before GPS, and each last known fix competes through isBetter.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                if (isBetter(last, currentLocation)) {
                    currentLocation = last;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener, Looper.getMainLooper());
                // Set once any provider registers. If none is enabled it stays false, so a later
                // call tries again.
                started = true;
            } catch (SecurityException | IllegalArgumentException e) {
                // A failing provider is skipped, and the loop still tries the other one.
                e.printStackTrace();
            }
        }
    }

    public void stopLocation() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // Reset even if removeUpdates threw, so the next startLocation registers again.
        started = false;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void release() {
        stopLocation();
        onLocationListener = null;
        // Makes every later startLocation return early.
        locationManager = null;
    }
}
