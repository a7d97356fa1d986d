/*
 * Requests updates from each of the GPS and network providers that is enabled. Updates come at
 * most once a second, with no minimum distance, on the main looper. Each fix starts a new thread
 * that copies the coordinates, asks the Geocoder for one address and posts the result back to the
 * main thread. Fixes from both providers each reach the listener. stopLocation removes this helper
 * from every provider in one call.
 */
package util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import location.MapLocation

/**
 * Location on the platform: fixes from the enabled GPS / network providers, named by the
 * Geocoder off the main thread, handed to the listener on the main thread.
 */
class LocationHelper(context: Context, private val listener: OnLocationListener) : LocationListener {
    interface OnLocationListener {
        fun onLocationChanged(aMapLocation: MapLocation)
    }

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val geocoder = Geocoder(context)
    private val main = Handler(Looper.getMainLooper())

    /** The caller has checked the location permissions. */
    @SuppressLint("MissingPermission")
    fun startLocation() {
        // A provider that is disabled at start is never requested, even if it is enabled later,
        // because onProviderEnabled does nothing.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper())
            }
        }
    }

    fun stopLocation() {
        manager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        Thread {
            val fix = MapLocation()
            fix.latitude = location.latitude
            fix.longitude = location.longitude
            try {
                // getFromLocation may return null or an empty list; then the address fields are
                // not set and the fix is still delivered.
                geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.let {
                    // Falls back to the administrative area when the address has no locality, and
                    // to an empty string when both are missing.
                    fix.city = it.locality ?: it.adminArea ?: ""
                    fix.district = it.subLocality ?: ""
                    fix.street = it.thoroughfare ?: ""
                }
            } catch (e: Exception) {
                // A geocoder failure is only logged; the fix is still posted below.
                LogUtils.e(this, "geocoder: $e")
            }
            // Each fix is geocoded on its own thread, so two quick fixes can reach the listener in
            // either order.
            main.post { listener.onLocationChanged(fix) }
        }.start()
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
