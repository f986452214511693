/*
 * Lazily builds one shared Room database and wraps each caller's suspend block, returning its
 * value as Result.Success or a logged exception as Result.Error.
 */
package jp.co.weltalin.android.haas.lorrara.data.database

import android.content.Context
import androidx.room.Room
import kotlin.coroutines.cancellation.CancellationException
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog

/** Runs a block against the network-logging database (built once); any failure becomes Result.Error. */
internal object DBExecutor {
    private const val DATABASE_NAME = "HaasSdkLorrara"
    private val TAG = DBExecutor::class.java.simpleName

    @Volatile
    private var database: LorraraDatabase? = null

    private fun getDB(context: Context): LorraraDatabase = database ?: synchronized(this) {
        database ?: Room.databaseBuilder(context, LorraraDatabase::class.java, DATABASE_NAME)
            .fallbackToDestructiveMigration()
            .build().also { database = it }
    }

    suspend fun <T> execute(context: Context, block: suspend (db: LorraraDatabase) -> T): Result<T> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of becoming Result.Error
            // in the Exception catch below.
            throw e
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            Result.Error(e)
        }
    }
}
