/*
 * Answers two device questions from a Context: whether the active network uses a known transport,
 * and whether the smallest screen width reaches tablet size.
 */
package app.network2

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {

    @JvmStatic
    fun isNetworkConnected(ctx: Context): Boolean {
        val app = ctx.applicationContext
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false

        // From API 23 the active network's capabilities are checked for Wi-Fi, cellular, Ethernet
        // or VPN transport, and a missing network or capabilities object gives false; older
        // versions fall back to NetworkInfo.isConnected.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.run {
                activeNetwork?.let { net ->
                    getNetworkCapabilities(net)?.let { caps ->
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    } ?: false
                } ?: false
            }
        } else {
            cm.activeNetworkInfo?.isConnected ?: false
        }
    }

    @JvmStatic
    fun isTablet(context: Context): Boolean {
        val config: Configuration = context.applicationContext.resources.configuration
        val sw = config.smallestScreenWidthDp
        // For example, a smallest width of 600dp gives true and 599dp gives false.
        return sw >= 600
    }
}
