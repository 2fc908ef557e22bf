/*
 * Wraps GPS updates from the LocationManager and passes each fix on to the subclass as a new
 * Location that carries only latitude and longitude. The static aktiv field is shared by all
 * instances, so starting one receiver unregisters whichever one was running before. The subclass
 * supplies the fix handler, the provider on/off handler and the way to ask for permission. Updates
 * keep coming until stopLocationRequest is called.
 */
package de.fenvivel.schafkopf.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Hands on the GPS fixes of the LocationManager as Locations with the provider "Aktuelle
 * Position".
 */
public abstract class GpsLocationReceiver {

    /**
     * The receiver whose listener is registered; a new request stops it first, so only one is.
     */
    static GpsLocationReceiver aktiv;

    Activity activity;
    LocationManager locationManager;

    /**
     * The same listener object is passed to requestLocationUpdates and removeUpdates, which is how
     * removal finds the registration made by this instance.
     */
    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            // Accuracy, time and altitude of the fix are dropped; only the coordinates are copied.
            Location location = new Location("Aktuelle Position");
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
            locationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            providerEnabled(true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            providerEnabled(false);
        }
    };

    public GpsLocationReceiver(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public abstract void locationChanged(Location location);

    protected abstract void providerEnabled(boolean enabled);

    public abstract void requestGPSPermission();

    /**
     * Without the permission, GPS counts as unavailable.
     */
    public boolean isProviderEnabled(Activity activity) {
        // Thanks to &&, the LocationManager is not asked at all when the permission is missing.
        return checkLocationPermission(activity) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean checkLocationPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission instead and returns false where it is missing.
     */
    public boolean startLocationRequest() {
        // Returns false without registering anything, so the caller has to start again once the
        // permission has been granted.
        if (!checkLocationPermission(activity)) {
            requestGPSPermission();
            return false;
        }
        // This also covers the case where this instance is already active: its old registration is
        // removed before it registers again.
        if (aktiv != null) {
            aktiv.stopLocationRequest();
        }
        aktiv = this;
        // Updates come at least 5000 ms and 10 m apart. Without a Looper argument, the callbacks
        // run on the calling thread's Looper, so this must be called from such a thread, such as
        // the main thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, listener);
        return true;
    }

    public void stopLocationRequest() {
        locationManager.removeUpdates(listener);
        // Clears aktiv only when it is this instance, so stopping an older receiver does not
        // forget a newer one that has taken over.
        if (aktiv == this) {
            aktiv = null;
        }
    }

    /**
     * Opens the system's location settings.
     */
    public void gpsEinstellungen() {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
