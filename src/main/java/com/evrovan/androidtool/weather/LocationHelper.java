package com.evrovan.androidtool.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds where the device is: the newest last known position of any provider, or else one fresh
 * fix from the network or GPS provider. Nothing is reported without location permission.
 */
public enum LocationHelper {
    INSTANCE;

    public interface LocationListener {
        void onLocGot(String latitude, String longitude);
    }

    public void locate(Context context, final LocationListener listener) {
        if (context == null || listener == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean fine = app.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = app.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return;
        }
        final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        try {
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                report(best, listener);
                return;
            }
            String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : (fine && lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null);
            if (provider == null) {
                return;
            }
            lm.requestSingleUpdate(provider, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    report(location, listener);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // permission withdrawn meanwhile
        }
    }

    private static void report(Location location, LocationListener listener) {
        if (location != null) {
            listener.onLocGot(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        }
    }
}
