package app.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Process-wide singleton that registers for location updates and caches the latest fix and
 * coordinates.
 */
public class LocationTracker implements LocationListener {

	private static LocationTracker instance = null;
	private Location lastLocation;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    private boolean tracking= false;
    private Context context;
    private LocationManager locationManager;
    private double latitude;
    private double longitude;
    /**
     * private constructor
     */
    private LocationTracker() {
    }

    /**
     * singleton : get instance of the location tracker and request the location
     * @return LocationTracker object
     */
    public static LocationTracker getInstance(Context context) {
        // Every call replaces the stored context and requests location again, re-registering this
        // listener with the enabled providers.
        if (instance == null) {
            instance = new LocationTracker();
        }
        instance.context = context;
        instance.requestLocation();
        return instance;
    }

    /**
     * checks if location is tracking
     * @return tracking boolean
     */
    public boolean isTracking() {
        return tracking;
    }

    /**
     * get the latitude of the location
     * @return double value
     */
    public double getLatitude() {
        // With no fix yet, this returns the value last stored by onLocationChanged, or 0.0 if none
        // arrived.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    /**
     * function to request the location
     * @return Location instance
     */
    public Location requestLocation() {
        // Any exception, such as a SecurityException when location permission is missing, is
        // swallowed, and the previous lastLocation is returned.
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }

            //Check which providers are enabled
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // tracking is only set to true here. Later disabling both providers does not clear it.
            if (gpsEnabled || networkEnabled) {
                //Setup Tracking
                this.tracking = true;
                //If Statement to Use Network Provider if It Is Enabled
                if (networkEnabled) {
                    // Updates come at most once per 60000 ms (one minute), and only after at least
                    // 10 m of movement.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }

                }

                //Fall back to the GPS provider when no location was obtained yet
                if (gpsEnabled) {

                    // GPS is registered only when the network provider gave no last known fix, so
                    // with a network fix only the network provider listens.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
        return lastLocation;
    }

    /**
     * get the longitude of the location
     * @return double value
     */
    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    /**
     * set tracking for the location
     * @param tracking boolean value to set
     */
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /**
     * call this function to remove the locationlistener from the
     * locationmanager object
     */
    public void stopUpdates() {
        // Removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    /**
     * location changed
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;

        latitude = location.getLatitude();
        longitude = location.getLongitude();

    }

    /**
     * not implemented
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * not implemented
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * not implemented
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
