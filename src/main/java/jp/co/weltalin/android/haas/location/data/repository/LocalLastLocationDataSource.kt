package jp.co.weltalin.android.haas.location.data.repository

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Local data source that get data from last location API.
 *
 * @property context context
 */
internal class LocalLastLocationDataSource(private val context: Context) {
    /**
     * Get last location.
     *
     * @return location data or null
     */
    @SuppressLint("MissingPermission")
    suspend fun getLocation(): Location? = suspendCoroutine { cont ->
        LocationServices.getFusedLocationProviderClient(context).lastLocation
            .addOnCompleteListener {
                // The continuation resumes exactly once. It gets the task result, which can itself
                // be null, or null when the task failed or reading the result threw.
                if (it.isSuccessful) {
                    try {
                        cont.resume(it.result)
                        // Returning here stops the fallback resume below; suspendCoroutine throws
                        // if resumed twice.
                        return@addOnCompleteListener
                    } catch (e: ExceptionInInitializerError) {
                        // Result could not be read; resume with null below.
                    }
                }
                cont.resume(null)
            }
    }
}
