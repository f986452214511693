package jp.co.weltalin.android.haas.storevisit.polygon.data

import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerEvent
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.polygon.model.EncryptedData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PublicKeyData

/**
 * Sends the encrypted prediction as a log event (through the host app's logger, found by
 * ReflectionLoggerEvent), at most MAX_SEND_COUNT a day, and fetches the public key that encrypts it.
 */
internal class NetworkPoiResultDataSource(
    private val logger: ReflectionLoggerEvent,
    private val prefs: SdkPreferences
) {
    fun isExceedSendLimit(): Boolean = prefs.sendCount >= MAX_SEND_COUNT

    fun sendData(encData: EncryptedData): Boolean = runCatching {
        logger.doEventBeacon(
            EVENT_NAME,
            hashMapOf(PARAM_DATA to encData.data, PARAM_KEY_VERSION to encData.keyVersion)
        )
        prefs.sendCount = prefs.sendCount + 1
        true
    }.onFailure {
        SdkLog.warn(TAG, "send failed.", it)
    }.getOrDefault(false)

    suspend fun getCertificate(): PublicKeyData {
        val response = PublicKeyApi.getKeyAsync().await()
        return response.body() ?: throw IllegalStateException("no public key: ${response.code()}")
    }

    companion object {
        private const val TAG = "NetworkPoiResultDataSource"
        private const val EVENT_NAME = "storevisit_polygon"
        private const val PARAM_DATA = "data"
        private const val PARAM_KEY_VERSION = "kv"
        private const val MAX_SEND_COUNT = 100
    }
}
