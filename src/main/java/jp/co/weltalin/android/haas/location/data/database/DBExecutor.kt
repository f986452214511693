/*
 * Holds one lazily built Room database and runs caller blocks against it, wrapping each outcome in
 * Result. getDB builds the instance under the object's lock and registers the 1→2 and 2→3
 * migrations with destructive fallback. The suspending execute rethrows cancellation, and on a
 * corrupt-database or disk-full error it closes, forgets and deletes the database file, so the
 * next call rebuilds it. The blocking exec only logs errors and wraps them.
 */
package jp.co.weltalin.android.haas.location.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException

import androidx.room.Room

import kotlin.coroutines.cancellation.CancellationException

import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog

internal object DBExecutor {
    private const val DATABASE_NAME = "HaasSdkLocation"
    private const val TAG = "DBExecutor"
    /**
     * This cached instance is only read and written inside synchronized(this), and it is reset to
     * null after a deletion so that getDB builds it again.
     */
    private var sdkDatabase: SdkDatabase? = null

    private fun getDB(context: Context): SdkDatabase {
        synchronized(this) {
            val cache = sdkDatabase
            if (cache != null) {
                return cache
            } else {
                // This runs before the Room builder, so whatever it does to the files is done
                // before Room opens the database.
                RENAME_1_TO_2(context)
                // With fallbackToDestructiveMigration, if no registered migration path reaches
                // version 3, Room drops and recreates the tables instead of throwing.
                sdkDatabase = Room.databaseBuilder<SdkDatabase>(
                    context,
                    SdkDatabase::class.java,
                    DATABASE_NAME
                ).addMigrations(
                    MIGRATION_1_TO_2(context)
                ).addMigrations(
                    MIGRATION_2_TO_3
                ).fallbackToDestructiveMigration().build()
                return sdkDatabase!!
            }
        }
    }

    suspend fun <T> execute(
        context: Context,
        block: suspend (SdkDatabase) -> T
    ): Result<T> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it keeps propagating through the coroutine instead of
            // being turned into a Result.Error.
            throw e
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            // Only these two exception types lead to deleting the database; every other error
            // leaves the file in place.
            if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
                try {
                    SdkLog.info(TAG, "delete database.")
                    // The lock keeps getDB from handing out the closed instance while it is being
                    // cleared and the file is deleted.
                    synchronized(this) {
                        sdkDatabase?.close()
                        sdkDatabase = null
                        context.deleteDatabase(DATABASE_NAME)
                    }
                } catch (e: Exception) {
                    SdkLog.warn(TAG, "deleted database failed.", e)
                }
            }
            // The original error is still returned even after a successful deletion, so this call
            // fails and the next call starts on a fresh, empty database.
            Result.Error(e)
        }
    }

    fun <T> exec(
        context: Context,
        block: (SdkDatabase) -> T
    ): Result<T> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            Result.Error(e)
        }
    }

    fun clear(context: Context) {
        // This empties every table but keeps the file and schema, and it builds the database first
        // if it has not been built yet.
        getDB(context).clearAllTables()
    }
}
