/*
 * Reads the app's location permissions and whether any location provider is on. The grant checks
 * feed isLocationEnabled, which needs fine or coarse access before it asks LocationManager about
 * providers.
 */
package jp.co.weltalin.android.haas.core.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat

private const val TAG = "LocationUtil"

internal fun Context.accessBackgroundLocation(): Int {
    return when {
        // Before Android Q there is no separate background permission, so it counts as granted.
        hasQ() -> {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        else -> PackageManager.PERMISSION_GRANTED
    }
}

internal fun Context.accessCoarseLocation(): Int {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
}

internal fun Context.accessFineLocation(): Int {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
}

internal fun Context.isBackgroundLocationGranted(): Boolean {
    return accessBackgroundLocation() == PackageManager.PERMISSION_GRANTED
}

internal fun Context.isCoarseLocationGranted(): Boolean {
    return accessCoarseLocation() == PackageManager.PERMISSION_GRANTED
}

internal fun Context.isFineLocationGranted(): Boolean {
    return accessFineLocation() == PackageManager.PERMISSION_GRANTED
}

internal fun Context.isLocationEnabled(): Boolean {
    // Either fine or coarse access is enough to go on.
    if (!isFineLocationGranted() && !isCoarseLocationGranted()) {
        SdkLog.debug(TAG, "location permission does not granted.")
        return false
    }

    val locationManager = getSystemService(
        Context.LOCATION_SERVICE
    ) as? LocationManager ?: return false

    // A failing provider query counts as that provider being off.
    val gps = try {
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    } catch (e: Exception) {
        false
    }
    val net = try {
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (e: Exception) {
        false
    }
    // True when GPS or network location is on; if both are off, or both queries fail, it is false.
    return gps || net
}
