/*
 * Fetches the force-stop response with a conditional request and stores the body, its
 * Last-Modified header and the check time in SdkPreferences for the local source to reuse.
 */
package jp.co.weltalin.android.haas.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.ForceStopApi
import jp.co.weltalin.android.haas.data.ForceStopApiResponse
import jp.co.weltalin.android.haas.data.SdkPreferences

internal class NetworkForceStopDataSource(val context: Context) {

    private val preferences = SdkPreferences(context)

    suspend fun get() : ForceStopApiResponse? {
        if (preferences.getForceStopJson() == null) {
            // With no cached body, a 304 would leave nothing to return, so the header is dropped
            // to force a full response.
            preferences.forceStopLastModifiedHeader = null
        }
        val (code, lastModified, json) = getForceStop(preferences.forceStopLastModifiedHeader)
        // Any code other than 200, such as 304 or the 0 from a failed request, keeps the cached
        // JSON.
        val response = if (code == 200) json else preferences.getForceStopJson()
        // After a failed request this stores null, so the next request is unconditional.
        preferences.forceStopLastModifiedHeader = lastModified
        preferences.setForceStopJson(response)
        // Stored even when the request failed, so the local source serves the cache for the next
        // hour.
        preferences.lastForceStopCheckedTime = System.currentTimeMillis()
        return response
    }

    internal suspend fun getForceStop(ifModifiedSince: String?): Triple<Int, String?,ForceStopApiResponse?> {
        runCatching {
            ForceStopApi.getAsync(ifModifiedSince).await()
        }.onSuccess {
            val code = it.code()
            val json = it.body()
            val lastModifiedHeader = it.headers()["last-modified"]
            SdkLog.debug(TAG, "code $code, modified = $lastModifiedHeader, body=$json" )
            // Because onSuccess is inline, this returns from getForceStop itself; on failure,
            // execution falls through to the zero-code result.
            return Triple(code, lastModifiedHeader, json)
        }.onFailure {
            SdkLog.warn(TAG, "request failed.", it)
        }
        return Triple(0, null, null)
    }

    companion object {
        private const val TAG = "NetworkForceStopDataSource"
    }
}
