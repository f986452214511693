package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import android.location.Location

/**
 * Repository class that get, access and cache data from local or network.
 *
 * @param context context
 */
internal class LastLocationRepository(context: Context) {
    /** Network data source. */
    private val networkDataSource: NetworkLastLocationDataSource = NetworkLastLocationDataSource()

    /** Local data source. */
    private val localDataSource: LocalLastLocationDataSource = LocalLastLocationDataSource(context)

    /**
     * Get last location.
     *
     * @return location data or null
     */
    suspend fun getLocation(): Location? = localDataSource.getLocation()

    /**
     * Send location data.
     *
     * @param location location data
     * @param serviceKey service key
     */
    fun sendData(location: Location, serviceKey: String) {
        // Both overloads run for each location, the first without and the second with the service
        // key. sendData is not suspend and returns nothing from either call.
        networkDataSource.send(location)
        networkDataSource.send(location, serviceKey)
    }
}
