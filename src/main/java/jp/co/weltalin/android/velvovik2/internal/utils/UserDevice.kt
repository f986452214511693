/*
 * Exposes the device's OS version, name and network access line; each access line kind carries a
 * string value.
 */
package jp.co.weltalin.android.velvovik2.internal.utils

interface UserDevice {

    val osVersion: String

    val name: String

    val accessLine: AccessLine

    enum class AccessLine(val value: String) {
        WIFI("WiFi"),
        CELLULAR("Cellular"),
        NO_CONNECTION("No Connection")
    }
}
