package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.logging.data.network.StoreVisitFrontApi
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot

/**
 * The user's own places (myspots): the copy kept for 24 hours (LocalMyspotDataSource), else the
 * list from the store-visit front server, which is then kept.
 */
internal class MyspotRepository(context: Context) {
    private val localDataSource = LocalMyspotDataSource(context)

    suspend fun getMyspot(accessToken: String?): List<Myspot> {
        localDataSource.getMyspot()?.let { return it }
        if (accessToken.isNullOrEmpty()) return emptyList()
        val response = runCatching { StoreVisitFrontApi.myspot(accessToken).await() }
            .onFailure { SdkLog.warn(TAG, "request failed.", it) }
            .getOrNull()
        val list = response?.takeIf { it.isSuccessful }?.body()
            ?.map { Myspot(it.Lat, it.Lon, it.Threshold) }
            ?: return emptyList()
        localDataSource.updateMyspot(list)
        return list
    }

    companion object {
        private const val TAG = "MyspotRepository"
    }
}
