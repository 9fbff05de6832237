/*
 * Puts a device position and, when geocoding succeeds, an address into the shared
 * GoogleMapInfoLocationModel fields, then calls the registered callback. checkSettings is the
 * entry point: without a location permission it asks for one and writes a failure answer, and
 * without Google Play services it falls back to the newest last-known fix of the platform
 * LocationManager. Otherwise it checks the location settings and, on success, starts fused updates
 * about every 10 seconds. Each fix passes through updateAddress, which reverse-geocodes it and
 * then calls the callback, so setCallback has to be called before these answers arrive; the posted
 * answers give callers one main-thread turn to do that.
 */
package com.meltatec.android.utlis

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.Manifest
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.meltatec.android.MyApplication
import com.meltatec.android.model.GoogleMapInfoLocationModel
import java.io.IOException
import java.util.Locale

class LocationHelper {

    /**
     * Created on the first checkSettings call that gets past the permission and Play services
     * checks, then reused; while null, startLocationUpdates and stopLocationUpdates do nothing.
     */
    private var fusedClient: FusedLocationProviderClient? = null
    /**
     * Called after each answer is written to the model; while null, answers are still written but
     * nothing is notified.
     */
    private var callback: Action? = null

    /**
     * The settings fit locationRequest, so continuous fused updates start and their fixes arrive
     * through locationCallback.
     */
    private fun onSettingsSuccess(locHelper: LocationHelper, locationSettingsResponse: LocationSettingsResponse) {
        Log.i("google地图", "可以定位-----------------------------")
        locHelper.startLocationUpdates()
    }

    /**
     * The complete listener fires after both success and failure, so this only logs the outcome.
     */
    private fun onSettingsComplete(task: Task<LocationSettingsResponse>) {
        Log.i("google地图", "条件检测完成-----------------------------" + task.isSuccessful)
    }

    /**
     * Shows the system settings dialog only for a resolvable failure with an Activity context, and
     * the result goes back to that Activity; every failure then falls back to the platform fix.
     */
    private fun onSettingsFailure(context: Context, ex: Exception) {
        Log.i("google地图", "不可定位---------------------------- " + ex.message)
        if (ex is ApiException) {
            when (ex.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    Log.i("google地图", "不满足定位要求，请求设置")
                    if (context is Activity) {
                        try {
                            // A RESOLUTION_REQUIRED status carries a resolution; a failing cast or
                            // launch is caught here and only logged.
                            val rae = ex as ResolvableApiException
                            rae.startResolutionForResult(context, 789)
                        } catch (sie: Exception) {
                            Log.i("google地图", "PendingIntent无法执行请求。")
                        }
                    }
                }

                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.i("google地图", "无法更改设置")
            }
        }
        // Whatever the prompt does, the page is answered now with the platform's last fix, or a failure.
        usePlatformLocation()
    }

    /**
     * Application context stored by checkSettings and read by usePlatformLocation; while null,
     * usePlatformLocation answers with a failure.
     */
    private var context: Context? = null

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status, or a RuntimeException
     * thrown by the check, means unavailable.
     */
    private fun playServicesAvailable(context: Context): Boolean = try {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    } catch (e: RuntimeException) { // e.g. no play-services version in the manifest
        false
    }

    /**
     * Either the fine or the coarse permission is enough to go on.
     */
    private fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** The newest last-known fix of the platform's providers, or the failure answer when there is none. */
    @SuppressLint("MissingPermission")
    private fun usePlatformLocation() {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val location = manager?.getProviders(true)?.mapNotNull {
            try { manager.getLastKnownLocation(it) } catch (e: SecurityException) { null }
        }?.maxByOrNull { it.time }
        if (location == null) {
            answerNoFix()
            return
        }
        // Coordinates are stored as decimal strings.
        GoogleMapInfoLocationModel.longitude = location.longitude.toString()
        GoogleMapInfoLocationModel.latitude = location.latitude.toString()
        GoogleMapInfoLocationModel.success = true
        updateAddress(location)
    }

    /** No fix: the page gets {"success":false} (no stale coordinates or address of an earlier fix). */
    private fun answerNoFix() {
        GoogleMapInfoLocationModel.success = false
        GoogleMapInfoLocationModel.longitude = ""
        GoogleMapInfoLocationModel.latitude = ""
        GoogleMapInfoLocationModel.address = ""
        GoogleMapInfoLocationModel.country = ""
        callback?.execute()
    }

    /**
     * One request serves both the settings check and the updates, so the settings that get checked
     * are the ones the updates need.
     */
    private val locationRequest = LocationRequest()

    init {
        // High accuracy, with an interval and a fastest interval of 10,000 ms each, so fixes come
        // about every 10 seconds and no faster.
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 10000
    }

    /**
     * Only the last location of each batch is used; a batch without one writes nothing and does
     * not call the callback.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            super.onLocationResult(result)
            Log.i("google地图", "定位全部结果：po = $result")
            Log.i("google地图", "定位位置结果：p1 = ${result.locations}")
            val lastLocation = result.lastLocation ?: return
            GoogleMapInfoLocationModel.longitude = lastLocation.longitude.toString()
            GoogleMapInfoLocationModel.latitude = lastLocation.latitude.toString()
            GoogleMapInfoLocationModel.success = true
            lastLocation.let {
                updateAddress(it)
            }
        }
    }

    // A listener to handle the result of getFromLocation function.
    private val geocodeListener: Any = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Typed as Any because Geocoder.GeocodeListener exists only from API 33; on older devices
        // it is Unit and is never cast, because updateAddress uses it only behind the same version
        // check. On error the callback is still called, and the model keeps whatever address and
        // country it already held.
        object : Geocoder.GeocodeListener { override fun onError(errorMessage: String?) { callback?.execute() }
        override fun onGeocode(addresses: MutableList<Address>) {
            // Only the first result is used, and the address is locality, subLocality and
            // featureName joined without a separator, so parts "A", "B" and "C" give "ABC".
            if(addresses.isNotEmpty()) {
            val address = addresses[0]
            for (i in 0 until address.maxAddressLineIndex) {
                address.getAddressLine(i)
            }
            address.countryName
                GoogleMapInfoLocationModel.country = address.countryName
            Log.i("location","address.getCountryName()=="+address.countryName)
            address.adminArea
                Log.i("location","address.getAdminArea()=="+address.adminArea)
            address.locality
                Log.i("location","address.getLocality()=="+address.locality)
            address.subLocality
                Log.i("location","address.getSubLocality()=="+address.subLocality)
            address.featureName
                Log.i("location","address.getFeatureName()=="+address.featureName)
                Log.i("google地图", address.countryName+address.adminArea+address.locality+address.subLocality+address.featureName)
                GoogleMapInfoLocationModel.address =address.locality+address.subLocality+address.featureName
            }
            // The page is answered once the address is known (or known to be missing).
            callback?.execute()
        } }
    } else {
        Unit
    }

    /**
     * From API 33 the lookup is asynchronous: the call returns at once, geocodeListener later
     * writes the address and calls the callback, and the early return keeps the callback from
     * running twice. Below API 33 the lookup is synchronous on the calling thread, and the
     * callback is called at the end even after an IOException, with only the coordinates updated.
     */
    private fun updateAddress(location: Location) {
        val context = MyApplication.getContext()
        // This geocoder is used only on the path below API 33.
        val geocoder = if (context != null)
            Geocoder(context, Locale.getDefault())
        else null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Geocoder(MyApplication.getContext()!!, Locale.getDefault())
                    .getFromLocation(location.latitude, location.longitude, 1, geocodeListener as Geocoder.GeocodeListener)
                return
            } else {
                val addressArray = geocoder!!.getFromLocation(location.latitude, location.longitude, 1)
                // Only retrieve first address.
                if (addressArray != null && addressArray.size > 0) {
                    val address = addressArray[0]
                    for (i in 0 until address.maxAddressLineIndex) {
                        address.getAddressLine(i)
                    }
                    address.countryName
                    GoogleMapInfoLocationModel.country = address.countryName
                    Log.i("location","address.getCountryName()=="+address.countryName)
                    address.adminArea
                    Log.i("location","address.getAdminArea()=="+address.adminArea)
                    address.locality
                    Log.i("location","address.getLocality()=="+address.locality)
                    address.subLocality
                    Log.i("location","address.getSubLocality()=="+address.subLocality)
                    address.featureName
                    Log.i("location","address.getFeatureName()=="+address.featureName)
                    Log.i("google地图", address.countryName+address.adminArea+address.locality+address.subLocality+address.featureName)
                    GoogleMapInfoLocationModel.address =address.locality+address.subLocality+address.featureName
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("google地图", "解析数据异常==$e")
        }
        if (callback != null)
            callback!!.execute()
    }

    /**
     * Public entry point: every call ends, now or later, in exactly one of these paths: the
     * failure answer, the platform fix, or the settings check.
     */
    fun checkSettings(context: Context) {
        // The application context is kept so the helper holds no reference to an Activity.
        this.context = context.applicationContext
        if (!hasLocationPermission(context)) {
            if (context is Activity)
                // A permission prompt needs an Activity, and its result goes to that Activity;
                // nothing here waits for the grant or retries, so checkSettings has to be called
                // again after the grant.
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 790)
            // Posted: the callers set their callback right after this call.
            Handler(Looper.getMainLooper()).post { answerNoFix() }
            return
        }
        // Without Google Play services the fused provider cannot answer: the platform's last fix is used.
        if (!playServicesAvailable(context)) {
            Handler(Looper.getMainLooper()).post { usePlatformLocation() }
            return
        }
        // The client is created only once; both branches pass the given context to the same
        // factory.
        if (fusedClient == null)
            if (context is Activity)
                fusedClient = LocationServices.getFusedLocationProviderClient(context)
            else
                fusedClient = LocationServices.getFusedLocationProviderClient(context)

        // The settings request is built from the same locationRequest that startLocationUpdates
        // uses.
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val locationSettingsRequest = builder.build()

        val settingsClient = if (context is Activity)
            LocationServices.getSettingsClient(context)
        else
            LocationServices.getSettingsClient(context)
        // Success starts the updates and failure ends in usePlatformLocation; these Play services
        // Task listeners run on the main thread.
        settingsClient.checkLocationSettings(locationSettingsRequest)
            .addOnSuccessListener { locationSettingsResponse -> onSettingsSuccess(this, locationSettingsResponse) }
            .addOnCompleteListener { task -> onSettingsComplete(task) }
            .addOnFailureListener { e -> onSettingsFailure(context, e) }
    }

    fun setCallback(callback: Action) {
        this.callback = callback
    }

    /**
     * Permission was checked in checkSettings before this is reached through onSettingsSuccess;
     * fixes are delivered on the calling thread's looper, which is the main looper on that path.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        fusedClient?.requestLocationUpdates(locationRequest,
            locationCallback,
            Looper.myLooper())
    }

    /**
     * Removes the one shared locationCallback; this does nothing if no client was ever created.
     */
    fun stopLocationUpdates() {
        fusedClient?.removeLocationUpdates(locationCallback)
    }
}
