/*
 * Turns prediction results into JSON and has the local source encrypt them, then sends the
 * encrypted data through the network source unless the send limit is reached. It also passes the
 * public-key certificate between a network fetch and local storage. The caller decides the order:
 * check needUpdateCertificate, fetch with getCertificate, then save with saveCertificate.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context

import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerEvent
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.storevisit.polygon.model.EncryptedData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PredictResult
import jp.co.weltalin.android.haas.storevisit.polygon.model.PublicKeyData

internal class PoiResultRepository(context: Context) {
    private val localDataSource = LocalPoiResultDataSource(SdkPreferences(context))
    private val networkDataSource =
        NetworkPoiResultDataSource(
            ReflectionLoggerEvent(context),
            SdkPreferences(context)
        )

    fun encrypt(result: PredictResult): EncryptedData? {
        val json = ADAPTER.toJson(result)
        return localDataSource.encrypt(json)
    }

    fun isExceedSendLimit(): Boolean = networkDataSource.isExceedSendLimit()

    /**
     * The limit is checked first, so when it is exceeded this returns false without calling the
     * network source.
     */
    fun sendData(encData: EncryptedData): Boolean =
        !isExceedSendLimit() && networkDataSource.sendData(encData)

    fun needUpdateCertificate(): Boolean = localDataSource.needUpdateCertificate()

    suspend fun getCertificate(): PublicKeyData = networkDataSource.getCertificate()

    fun saveCertificate(pubkeyData: PublicKeyData) {
        localDataSource.saveCertificate(pubkeyData)
    }

    companion object {
        /**
         * The adapter is built on first use and then shared by every repository instance.
         */
        private val ADAPTER by lazy {
            OBJECT_MAPPER.adapter(PredictResult::class.java)
        }
    }
}
