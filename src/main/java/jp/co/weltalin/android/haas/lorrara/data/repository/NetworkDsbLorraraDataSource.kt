/*
 * Sends a logging payload through DsbSendApi and reduces the outcome to a Boolean.
 */
package jp.co.weltalin.android.haas.lorrara.data.repository

import jp.co.weltalin.android.haas.lorrara.data.network.DsbSendApi
import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkingLoggingDsbData
import jp.co.weltalin.android.haas.core.util.SdkLog

internal class NetworkDsbLorraraDataSource {
    internal suspend fun sendData(dsbData: LorraraNetworkingLoggingDsbData): Boolean {
        return try {
            val response = DsbSendApi.send(dsbData).await()
            response.isSuccessful
        } catch (e: Throwable) {
            SdkLog.warn(TAG, "request failed.", e)
            false
        }
    }

    companion object {
        private const val TAG = "NetworkDsbLorraraDataSource"
    }
}
