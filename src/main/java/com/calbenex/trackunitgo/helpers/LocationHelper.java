/*
 * Returns the freshest cached fix across the enabled providers without asking for a new one.
 */
package com.calbenex.trackunitgo.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.calbenex.trackunitgo.utils.CalbenexGoApplication;

/**
 * The device's last known position.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * The newest last known location of the enabled providers, or null without location
     * permission or without any fix.
     */
    public static Location getLastLocation() {
        Context context = CalbenexGoApplication.getAppContext();
        // Either fine or coarse permission is enough; null is returned only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Passing true lists only the providers that are currently enabled.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Recency wins over accuracy. For example, a GPS fix at time 1000 loses to a network
            // fix at time 5000.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
