/*
 * Shared helpers: one Moshi instance for JSON, Android version checks that other helpers gate on,
 * Wi-Fi detection, and a list of packages allowed to use BLE.
 */
package jp.co.weltalin.android.haas.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * KotlinJsonAdapterFactory lets Moshi map Kotlin classes by reflection; ApiBuilder's converter
 * uses this instance.
 */
val OBJECT_MAPPER: Moshi = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .build()

internal fun hasL(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

internal fun hasM(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

internal fun hasN(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

internal fun hasO(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

internal fun hasP(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

internal fun hasQ(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

internal fun Context.isUsingWifi(): Boolean {
    // activeNetwork needs API 23, so older devices always report false.
    if (hasM().not()) {
        return false
    }

    val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val connection = connManager?.activeNetwork

    val capability = connManager?.getNetworkCapabilities(connection)

    // A missing service, network or capability set all end as false.
    return capability?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
}

fun Context.isAppEnableBle(): Boolean {
    val enabledApp = listOf(
        "jp.co.weltalin.android.apps.map.debug",
        "jp.co.weltalin.android.apps.map",
        "jp.co.weltalin.android.haas.sampleapp.app1",
        "jp.co.weltalin.android.haas.sampleapp.app2"
    )
    // Exact match on this app's own package name; any other package gets false.
    return enabledApp.contains(this.packageName)
}
