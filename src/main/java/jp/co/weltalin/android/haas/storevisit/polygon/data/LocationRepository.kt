/*
 * Declares the location store: read GpsTable rows (all, or up to a limit), delete one, all or old
 * rows, add a string record, convert a Location to and from a string, and stream location results.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.location.Location

import com.google.android.gms.location.LocationResult

import jp.co.weltalin.android.haas.storevisit.polygon.model.GpsData

import kotlinx.coroutines.flow.Flow

internal interface LocationRepository {

    suspend fun getData(): List<GpsTable>
    suspend fun getData(limit: Int): List<GpsTable>
    suspend fun deleteData(gps: GpsTable)
    suspend fun deleteAllData()
    suspend fun deleteOldData()
    suspend fun addData(data: String)

    fun encrypt(location: Location): String
    fun decrypt(encryptedData: String): GpsData?
    suspend fun getLocationUpdates(): Flow<LocationResult>
}
