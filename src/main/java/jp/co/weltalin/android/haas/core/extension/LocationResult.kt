package jp.co.weltalin.android.haas.core.extension

import com.google.android.gms.location.LocationResult

/**
 * Returns true if the value of the [LocationResult.getLocations] or [LocationResult.getLastLocation] has NaN.
 */
internal fun LocationResult.hasNaN(): Boolean {
    // A single NaN location anywhere marks the whole result; nothing is filtered out.
    if (locations.any { it.hasNaN() }) {
        return true
    }

    if (lastLocation.hasNaN()) {
        return true
    }

    return false
}
