/*
 * Finds the device position and reports it through three callbacks: onLocationStart first, then
 * onLocationFind for each fix obtained, then onLocationSet only when the fix is within
 * MIN_ACCURACY, paired with a geocoded address (empty when offline). getLocation first tries the
 * most accurate recent cached fix across all providers. If none qualifies, it registers this
 * object for network and GPS updates, which arrive through onLocationChanged until removeUpdates
 * is called. setOnMyLocationListener must be called before getLocation, because mListener is used
 * without a null check.
 */
package cz.syrerio.app.photoreporter.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class MyLocationListener implements LocationListener {

    /**
     * Fixes whose accuracy radius is at most this value go to onLocationSet; getLastLocation also
     * rejects cached fixes above it.
     */
    private final static float MIN_ACCURACY = 75f; // 75m
    private final static float MIN_DISTANCE = 15f; // 15m
    /**
     * Used both as the minimum interval between requested updates and as the maximum age of a
     * cached fix accepted by getLastLocation.
     */
    private static final long MIN_TIME = 1000 * 20; // 20s
    public static final int MAX_TIME_TO_FIND_LOCATION = 10; // 10s

    private final Context mContext;
    private OnMyLocationListener mListener;
    private final LocationManager mLocationManager;

    public MyLocationListener(Context context, LocationManager locationManager) {
        mContext = context;
        mLocationManager = locationManager;
    }

    public interface OnMyLocationListener {
        void onLocationStart();

        void onLocationFind(Location location);

        void onLocationSet(Location location, String address);
    }

    public void setOnMyLocationListener(OnMyLocationListener listener) {
        mListener = listener;
    }

    public void getLocation() {
        mListener.onLocationStart();

        Location location = null;
        try {
            // Throws when location permission is missing; location then stays null and the update
            // request below throws and is caught too.
            location = getLastLocation(MIN_ACCURACY, MIN_TIME);
        } catch (SecurityException e) {
            Timber.d(e);
        }
        if (location != null) {
            // Geocoder.getFromLocation is synchronous, so this lookup blocks the calling thread
            // before even onLocationFind fires.
            String address = isOnline() ? getAddressFromLocation(location) : "";
            mListener.onLocationFind(location);
            if (location.getAccuracy() <= MIN_ACCURACY) {
                mListener.onLocationSet(location, address);
            }
        } else {
            try {
                // Either provider's first fix reaches onLocationChanged, and updates keep coming
                // at most every 20 s or 15 m until removeUpdates.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters this listener from both providers registered in getLocation; without it,
     * onLocationChanged keeps firing.
     */
    public void removeUpdates() {
        try {
            mLocationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unlike getLocation, the raw fix is reported before the blocking geocoding call.
        mListener.onLocationFind(location);
        String address = isOnline() ? getAddressFromLocation(location) : "";
        if (location.getAccuracy() <= MIN_ACCURACY) {
            mListener.onLocationSet(location, address);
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

    private String getAddressFromLocation(Location location) {
        String address = "";
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        List<Address> addressList;
        try {
            addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addressList != null && addressList.size() > 0)
                address = addressList.get(0).getAddressLine(0) + ", " + addressList.get(0).getSubAdminArea();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Keeps the smallest accuracy among cached fixes younger than diffTime. Example: a 40 m fix 5
     * s old and a 10 m fix 30 s old; the second fails the 20 s age test, and 40 ≤ 75, so the first
     * is returned. If the best qualifying fix were 120 m, null is returned.
     */
    @SuppressWarnings({"SameParameterValue"})
    private Location getLastLocation(@SuppressWarnings("SameParameterValue") float minAccuracy, long diffTime) throws SecurityException {
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        List<String> matchingProviders = mLocationManager.getAllProviders();
        for (String provider : matchingProviders) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();
                if (accuracy < bestAccuracy && (System.currentTimeMillis() - time) < diffTime) {
                    bestResult = location;
                    bestAccuracy = accuracy;
                }
            }
        }

        // Return best reading or null
        if (bestAccuracy > minAccuracy) {
            return null;
        } else {
            return bestResult;
        }
    }

    /**
     * True only when a ConnectivityManager exists and its active network is connected or
     * connecting.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
