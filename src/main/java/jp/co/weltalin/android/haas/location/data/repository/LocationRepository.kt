package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import android.location.Location
import android.os.Build
import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerTelveVel
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.accessBackgroundLocation
import jp.co.weltalin.android.haas.core.util.accessCoarseLocation
import jp.co.weltalin.android.haas.core.util.accessFineLocation
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.location.EVENTNAME_REALTIME
import jp.co.weltalin.android.haas.location.KEY_LOCATIONS
import jp.co.weltalin.android.haas.location.KEY_PKEY_VERSION
import jp.co.weltalin.android.haas.location.KEY_SDKVERSION
import jp.co.weltalin.android.haas.location.data.database.HaasGpsTable
import jp.co.weltalin.android.haas.location.data.database.SecuredHaasGpsTable
import jp.co.weltalin.android.haas.location.data.network.SecureSendApi
import jp.co.weltalin.android.haas.location.model.Bp
import jp.co.weltalin.android.haas.location.model.Data
import jp.co.weltalin.android.haas.location.model.LoacationInfo
import jp.co.weltalin.android.haas.location.model.LocationData
import jp.co.weltalin.android.haas.location.model.SecureSendData
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.hssens.HSmartSensor

/**
 * The HaaS location flow: surrounding locations are kept twice (the legacy rows, sent through
 * HSmartSensor's log, and the secured rows, sent to the secure stream API), then sent and deleted.
 */
internal class LocationRepository(private val context: Context, state: HaasSdkHaasState) {
    private val surroundingDataSource = SurroundingLocationDataSource(context, state)
    private val localDataSource = LocalLocationDataSource(context)
    private val secureDataSource = LocalSecureSendDataSource(context)

    suspend fun getData(callback: suspend (List<Location>) -> Unit) = surroundingDataSource.getData(callback)

    suspend fun addData(locations: List<Location>) {
        localDataSource.addData(locations)
        secureDataSource.addData(locations)
    }

    suspend fun getLocalData(): List<HaasGpsTable> = localDataSource.getData()

    suspend fun deleteData(sent: List<HaasGpsTable>): Int = localDataSource.deleteBySent(sent.map { it.id })

    /** Each legacy row (its encoded text and key version) as one realtime location event. */
    fun postLegacyData(locations: List<HaasGpsTable>) {
        locations.forEach {
            HSmartSensor.getInstance().logEventWithParams(
                EVENTNAME_REALTIME,
                hashMapOf(KEY_LOCATIONS to it.data, KEY_PKEY_VERSION to it.keyVersion, KEY_SDKVERSION to SDK_VERSION)
            )
        }
    }

    suspend fun getLocalSecuredData(): List<SecuredHaasGpsTable> = secureDataSource.getData()

    /** Rows whose expiry (seconds) lies a day or more back are dropped unsent. */
    suspend fun deleteExpiredCache(): Int =
        secureDataSource.deleteExpiredCache((System.currentTimeMillis() / 1000 - EXPIRE_SECONDS).toInt())

    suspend fun deleteBySent(sent: List<SecuredHaasGpsTable>): Int = secureDataSource.deleteBySent(sent.map { it.id })

    /** Sends the secured rows, grouped by key version, to the secure stream API; true when it took every post. */
    suspend fun postData(locations: List<SecuredHaasGpsTable>, serviceKey: String, accessToken: String?): Boolean {
        val telvevel = ReflectionLoggerTelveVel(context).getTelvevel()
        return locations.groupBy { it.keyVersion }.map { (keyVersion, rows) ->
            val json = SecureSendData(
                bp = basicParameters(keyVersion, serviceKey),
                r = listOf(LocationData(d = DATASET, data = Data(rows.map { LoacationInfo(it.acc, it.g, it.ts) }), p = PROJECT)),
                tk = TOKEN
            )
            val response = SecureSendApi.send(json, accessToken, telvevel, null).await()
            SdkLog.debug(TAG, "secure send: ${response.code()}")
            response.isSuccessful
        }.all { it }
    }

    private fun basicParameters(keyVersion: String, serviceKey: String) = Bp(
        __lkeyv = keyVersion.toIntOrNull() ?: 0,
        __lsdkv = SDK_VERSION,
        aid = context.packageName,
        app_v = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "",
        bkg_loc = context.accessBackgroundLocation(),
        cors_loc = context.accessCoarseLocation(),
        device = Build.MODEL ?: "",
        fine_loc = context.accessFineLocation(),
        gps_enb = if (context.isLocationEnabled()) 1 else 0,
        net_enb = 1,
        os = "android ${Build.VERSION.RELEASE}",
        service = serviceKey
    )

    companion object {
        private const val TAG = "LocationRepository"
        internal const val SDK_VERSION = "2"
        private const val EXPIRE_SECONDS = 24L * 60 * 60
        private const val DATASET = "location"
        private const val PROJECT = "haas_datalake"
        private const val TOKEN = "YOUR_SECURE_STREAM_TOKEN"
    }
}
