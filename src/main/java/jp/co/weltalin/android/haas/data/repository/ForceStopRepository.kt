/*
 * Returns the force-stop response from local storage when it was checked within the last hour;
 * otherwise it fetches through the network source, which also refreshes that storage.
 */
package jp.co.weltalin.android.haas.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.data.ForceStopApiResponse

internal class ForceStopRepository(val context: Context) {

    private val localDataSource = LocalForceStopDataSource(context)
    private val remoteDataSource = NetworkForceStopDataSource(context)

    suspend fun getForceStop() : ForceStopApiResponse? {
        return localDataSource.get() ?: remoteDataSource.get()
    }

}
