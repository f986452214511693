package jp.co.weltalin.android.velvovik2.internal.utils

internal interface UserDevice {

    fun getOsVersion(): String

    fun getName(): String

    fun getAccessLine(): AccessLine

    /**
     * The value string, not the enum name, goes into the device info request.
     */
    enum class AccessLine(val value: String) {
        WIFI("WiFi"),
        CELLULAR("Cellular"),
        NO_CONNECTION("No Connection")
    }
}
