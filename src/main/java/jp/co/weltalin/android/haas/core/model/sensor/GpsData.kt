/*
 * Turns each location in a location result into one latitude-longitude line of text.
 */
package jp.co.weltalin.android.haas.core.model.sensor

import com.google.android.gms.location.LocationResult

fun LocationResult.toStringList(): ArrayList<String> {
    val stringList = ArrayList<String>()

    locations.forEach {
        // Each entry is latitude, " : ", longitude, then a fixed run of trailing spaces; a result
        // with no locations yields an empty list.
        stringList.add(it.latitude.toString() + " : " + it.longitude.toString() + "                                                       ")
    }
    return stringList
}
