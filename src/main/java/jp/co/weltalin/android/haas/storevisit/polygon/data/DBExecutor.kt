/*
 * Runs suspend database work against one shared Room database that is built lazily, and wraps the
 * outcome in Result. execute gets the instance through getDB and rethrows cancellation. If the
 * database is corrupt or full, it closes the instance, deletes the file and clears the cached
 * reference, so the next getDB call builds a new one.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import androidx.room.Room
import kotlin.coroutines.cancellation.CancellationException
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog

internal object DBExecutor {
    private const val TAG = "DBExecutor"
    private const val DATABASE_NAME = "HaasSdkStorevisitPolygon"

    /**
     * This is volatile so that the unlocked first read in getDB sees an instance published by
     * another thread, or the null set by execute.
     */
    @Volatile
    private var sdkDatabase: SdkDatabase? = null

    suspend fun <T> execute(
        context: Context,
        block: suspend (db: SdkDatabase) -> T?
    ): Result<T?> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: CancellationException) {
            // Cancellation is rethrown instead of being turned into Result.Error, so coroutine
            // cancellation still propagates.
            throw e
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)

            if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
                try {
                    // Delete the database file so that it is recreated on next access
                    SdkLog.info(TAG, "delete database.")
                    sdkDatabase?.close()
                    context.deleteDatabase(DATABASE_NAME)
                    sdkDatabase = null
                } catch (e: Exception) {
                    SdkLog.warn(TAG, "deleted database failed.", e)
                }
            }

            // All other exceptions, including those that led to a deletion, become an error
            // result; the block is not retried.
            Result.Error(e)
        }
    }

    internal fun getDB(context: Context): SdkDatabase {
        // Double-checked locking: the outer check skips the lock once the instance is built, and
        // the inner check stops two threads from building two instances.
        return sdkDatabase ?: synchronized(this) {
            return sdkDatabase ?: Room.databaseBuilder(
                context,
                SdkDatabase::class.java,
                DATABASE_NAME
            ).fallbackToDestructiveMigrationFrom(1).fallbackToDestructiveMigration().build().also {
                sdkDatabase = it
            }
        }
    }
}
