package jp.co.weltalin.android.haas.storevisit.logging.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import androidx.room.Room
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 * Holds one lazily built database shared by all callers.
 */
internal object DBExecutor {

    private const val DATABASE_NAME = "HaasSdkStorevisit"

    private var sdkDatabase: SdkDatabase? = null

    private val TAG = DBExecutor::class.java.simpleName

    private fun getDB(context: Context): SdkDatabase {
        // The unlocked read skips the lock once the database is built. The second check inside the
        // lock stops two threads from building two instances.
        return sdkDatabase ?: synchronized(this) {
            sdkDatabase ?: Room.databaseBuilder(context, SdkDatabase::class.java, DATABASE_NAME)
                .also { RENAME_7_TO_8(context) }
                .fallbackToDestructiveMigrationFrom(1, 2)
                .fallbackToDestructiveMigration()
                .addMigrations(MIGRATION_3_TO_4)
                .addMigrations(MIGRATION_4_TO_5)
                .addMigrations(MIGRATION_5_TO_6)
                .addMigrations(MIGRATION_6_TO_7)
                .addMigrations(MIGRATION_7_TO_8(context))
                .build().also { sdkDatabase = it }
        }
    }

    fun clear(context: Context) {
        getDB(context).clearAllTables()
    }

    /**
     * Any exception from opening the database or from block becomes Result.Error. Unlike execute,
     * the database file is kept.
     */
    fun <T> exec(context: Context, block: (db: SdkDatabase) -> T): Result<T> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            Result.Error(e)
        }
    }

    suspend fun <T> execute(context: Context, block: suspend (db: SdkDatabase) -> T): Result<T> {
        return try {
            Result.Success(block(getDB(context)))
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            // A corrupt or full database is dropped so that it is recreated on next access
            if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
                try {
                    SdkLog.info(TAG, "delete database.")
                    context.deleteDatabase(DATABASE_NAME)
                    // Cleared so the next getDB builds a fresh instance instead of reusing the
                    // deleted one.
                    sdkDatabase = null
                } catch (deleteException: Exception) {
                    SdkLog.warn(TAG, "deleted database failed.", deleteException)
                }
            }
            // The original failure is still returned, even when the deletion succeeded.
            Result.Error(e)
        }
    }
}
