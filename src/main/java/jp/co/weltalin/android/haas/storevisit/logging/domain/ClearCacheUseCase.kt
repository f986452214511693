/*
 * Clears local storage in two steps: the database through DBExecutor, then the stored myspot JSON
 * in SdkPreferences. The preference reset still runs when the database clear throws IOException,
 * because that exception is only logged.
 */
package jp.co.weltalin.android.haas.storevisit.logging.domain

import android.annotation.SuppressLint
import android.content.Context

import java.io.IOException

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.logging.data.database.DBExecutor

/**
 * Deletes all locally stored data (database and myspot cache).
 */
class ClearCacheUseCase(@SuppressLint("StaticFieldLeak") val context: Context) :
    UseCase<Unit, Unit>() {

    private val preference = SdkPreferences(context)

    override suspend fun execute(parameter: Unit) {
        // delete database
        try {
            DBExecutor.clear(context)
        } catch (e: IOException) {
            // Only IOException is caught here; any other exception from the clear propagates and
            // skips the myspot reset below.
            SdkLog.warn(TAG, "deleted database failed.", e)
        }

        // remove myspot json strings
        preference.myspotJsonString = null
    }

    companion object {
        private const val TAG = "ClearCacheUseCase"
    }
}
