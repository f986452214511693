/*
 * Reports the device model, an OS version string and the current network type through UserDevice.
 * accessLine is computed again on every read. Below API 23 it uses the NetworkInfo check, and from
 * API 23 on it uses the NetworkCapabilities check. Both return NO_CONNECTION when there is no
 * active network.
 */
package app.util2

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import jp.co.weltalin.android.velvovik2.internal.utils.UserDevice

class DeviceInfo(private val context: Context): UserDevice {
    override val name = Build.MODEL

    /**
     * No separator is added, so release "13" gives "Android13".
     */
    override val osVersion = "Android${Build.VERSION.RELEASE}"

    override val accessLine: UserDevice.AccessLine
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            accessLineLegacy(context)

        } else {
            accessLineModern(context)

        }

    @Suppress("DEPRECATION")
    private fun accessLineLegacy(context: Context): UserDevice.AccessLine {
        val cManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val nInfo = cManager.activeNetworkInfo ?: return UserDevice.AccessLine.NO_CONNECTION

        // A network that is still connecting counts as connected here.
        return if (!nInfo.isAvailable || !nInfo.isConnectedOrConnecting) {
            UserDevice.AccessLine.NO_CONNECTION

        } else if (nInfo.type == ConnectivityManager.TYPE_MOBILE) {
            UserDevice.AccessLine.CELLULAR

        } else {
            // Any type other than mobile, such as Ethernet, is reported as WIFI.
            UserDevice.AccessLine.WIFI

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun accessLineModern(context: Context): UserDevice.AccessLine {
        val cManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager
        val nw = cManager.activeNetwork ?: return UserDevice.AccessLine.NO_CONNECTION
        // Here an active network with readable capabilities counts as connected; no further state
        // is checked.
        val nc = cManager.getNetworkCapabilities(nw) ?: return UserDevice.AccessLine.NO_CONNECTION

        return if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            UserDevice.AccessLine.CELLULAR

        } else {
            // Without a cellular transport, any network, including Ethernet or VPN, is reported as
            // WIFI.
            UserDevice.AccessLine.WIFI

        }
    }
}
