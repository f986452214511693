/*
 * Binds to the MessengerService component of each package the context's installed-app lookup
 * returns, and asks each bound connection for an AppStatus. It returns the connections that
 * answered, paired index-for-index with their statuses. Those connections are left bound, so the
 * caller receives them still open.
 */
package jp.co.weltalin.android.haas.data

import android.content.Context
import android.content.Intent
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.getInstalledYahooApps
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.service.MessengerService

internal class AppStatusDataSource(private val context: Context) {

    companion object {
        private const val TAG = "AppStatusDataSource"
    }

    suspend fun getAppStatus(): Pair<List<ServiceConn>, List<AppStatus>> {
        val serviceConnList = arrayListOf<ServiceConn>()
        val appStatusList = arrayListOf<AppStatus>()
        val packageList = context.getInstalledYahooApps()
        packageList.forEach { packageName ->
            val intent = Intent().apply {
                setClassName(packageName, MessengerService::class.java.name)
            }
            // Set to true only when this connection is kept. Otherwise the finally block closes
            // and unbinds it, including when bindService returned false.
            var release = false
            val serviceConn = ServiceConn()
            try {
                if (context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
                    val appStatus = serviceConn.getAppStatus()
                    if (appStatus != null) {
                        serviceConnList.add(serviceConn)
                        appStatusList.add(appStatus)
                        release = true
                    }
                }
            } catch (e: CancellationException) {
                // On cancellation, every connection kept so far is closed and unbound before
                // rethrowing, so a cancelled scan leaves nothing bound. The current connection is
                // released by finally.
                SdkLog.debug(TAG, "cancellation.")
                serviceConnList.forEach {
                    it.close()
                    context.unbindService(it)
                }
                throw e
            } catch (e: Throwable) {
                // Any other failure is only logged, and the loop moves on to the next package.
                SdkLog.warn(TAG, "schedule error.", e)
            } finally {
                // Connections that did not yield a status are not kept open
                if (!release) {
                    SdkLog.debug(TAG, "unbindService. $packageName")
                    serviceConn.close()
                    context.unbindService(serviceConn)
                }
            }
        }
        // With three packages where the second fails to bind, both lists hold two entries: the
        // first and third.
        return Pair(serviceConnList, appStatusList)
    }
}
