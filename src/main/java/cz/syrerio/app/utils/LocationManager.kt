/*
 * Wraps the fused location client for one activity. checkLocationSettings asks Play Services
 * whether device settings meet a balanced-power request. If they do, it notifies the listener and
 * calls getLocation. If the settings can be changed, it opens the system dialog tagged with
 * requestCode. getLocation starts a cached lookup and a fresh lookup side by side, and reports
 * progress, results and failure through OnLocationListener.
 */
package cz.syrerio.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.IntentSender
import android.location.Location
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.CancellationTokenSource

/**
 * The activity receives the resolution dialog's outcome under requestCode.
 */
class LocationManager(private val activity: Activity, private val requestCode: Int) {

    /**
     * Every callback is skipped until setOnLocationListener is called.
     */
    private var onLocationListener: OnLocationListener? = null
    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
    private val locationRequest: LocationRequest = createLocationRequest()
    /**
     * Created once and shared by every getLocation call, so stopSearching cancels the fresh
     * lookup.
     */
    private val cancellationTokenSource = CancellationTokenSource()

    fun checkLocationSettings() {
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)

        val client = LocationServices.getSettingsClient(activity)
        val task = client.checkLocationSettings(builder.build())

        // Success means the settings already satisfy locationRequest, so the search starts at
        // once.
        task.addOnSuccessListener {
            onLocationListener?.onLocationEnabled()
            getLocation()
        }

        // A failure that is not resolvable produces no listener callback.
        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    exception.startResolutionForResult(activity, requestCode)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    fun stopSearching() {
        cancellationTokenSource.cancel()
    }

    /**
     * Permission is not checked here, so callers must hold location permission before calling.
     */
    @SuppressLint("MissingPermission")
    fun getLocation() {
        onLocationListener?.onLocationSearch(true)
        val lastLocation = fusedLocationClient.lastLocation
        // A null cached location is ignored, leaving success or failure to the fresh lookup.
        lastLocation.addOnSuccessListener { location ->
            location?.let {
                onLocationListener?.onLocationSearch(false)
                onLocationListener?.onLocationFound(it)
            }
        }

        // Runs alongside the cached lookup, so onLocationFound may fire twice: once for the cached
        // fix and once for the fresh one.
        val currentLocation = fusedLocationClient.getCurrentLocation(
            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
            cancellationTokenSource.token,
        )
        currentLocation
            .addOnSuccessListener { location ->
                location?.let {
                    onLocationListener?.onLocationSearch(false)
                    onLocationListener?.onLocationFound(it)
                } ?: run {
                            onLocationListener?.onLocationSearch(false)
                            onLocationListener?.onLocationFailed()
                        }
            }
            .addOnFailureListener {
                onLocationListener?.onLocationSearch(false)
                onLocationListener?.onLocationFailed()
            }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun setOnLocationListener(listener: OnLocationListener): LocationManager {
        this.onLocationListener = listener

        return this
    }

    /**
     * Runs during field initialisation and uses the same priority that getCurrentLocation
     * requests.
     */
    private fun createLocationRequest() = LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
    }

    interface OnLocationListener {
        fun onLocationFound(location: Location)
        fun onLocationEnabled()
        /**
         * True when a search starts, and false just before each found or failed callback.
         */
        fun onLocationSearch(searching: Boolean)
        fun onLocationFailed()
    }

}
