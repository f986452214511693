/*
 * Deletes the SDK's local database on request, as a use case that takes no input and returns
 * nothing.
 */
package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import java.io.IOException
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.database.DBExecutor

/**
 * Use case that deletes the database.
 *
 * @param context the context
 * @see jp.co.weltalin.android.haas.core.domain.UseCase
 */
internal class ClearCacheUseCase(val context: Context): UseCase<Unit, Unit>() {

    companion object {
        private const val TAG = "ClearCacheUseCase"
    }

    /**
     * An IOException from clearing is logged as a warning and swallowed, so the caller sees a
     * normal return even when the deletion failed.
     */
    override suspend fun execute(parameter: Unit) {
        try {
            DBExecutor.clear(context)
        } catch (e: IOException) {
            SdkLog.warn(TAG, "deleted database failed.", e)
        }
    }
}
