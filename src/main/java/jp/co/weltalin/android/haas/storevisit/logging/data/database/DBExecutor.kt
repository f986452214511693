/*
 * Owns the single Room database for the store-visit SDK and runs caller blocks against it, turning
 * exceptions into Result.Error. getDB builds the database lazily. It first copies files from the
 * older storevisit name to HaasSdkStorevisit, then registers migrations up to version 8; the 7→8
 * step deletes the old files once the copy has been migrated. execute also deletes a corrupt or
 * full database and drops the cached instance, so the next getDB call builds a fresh one.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import androidx.annotation.VisibleForTesting
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog

internal object DBExecutor {

    private const val DATABASE_NAME = "HaasSdkStorevisit"

    /**
     * Volatile, so a thread that skips the lock in getDB still sees an instance published by
     * another thread.
     */
    @Volatile
    private var sdkDatabase: SdkDatabase? = null

    private val TAG = DBExecutor::class.java.simpleName

    private fun getDB(context: Context): SdkDatabase {
        // This is double-checked locking. The fast path returns the cached instance, and the
        // second null check inside the lock stops two threads that both missed it from building
        // two databases.
        return sdkDatabase ?: synchronized(this) {
            // RENAME_7_TO_8 runs inside also, before build, so the copied files are in place
            // before Room opens HaasSdkStorevisit. A version with no migration path, including 1
            // and 2, is wiped and recreated instead of failing.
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
     * Synchronous variant: any exception from opening the database or from block is logged and
     * returned as Result.Error. Unlike execute, it never deletes the database.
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
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still cancels; otherwise the generic catch
            // below would swallow it as a database error.
            throw e
        } catch (e: Exception) {
            SdkLog.warn(TAG, "db error.", e)
            // A corrupt or full database is dropped so that it is recreated on next access
            if (e is SQLiteDatabaseCorruptException || e is SQLiteFullException) {
                try {
                    SdkLog.info(TAG, "delete database.")
                    // Closing first releases the open handle before deleteDatabase removes the
                    // file and its journal files. Setting the field to null then makes getDB
                    // rebuild.
                    sdkDatabase?.close()
                    context.deleteDatabase(DATABASE_NAME)
                    sdkDatabase = null
                } catch (deleteException: Exception) {
                    SdkLog.warn(TAG, "deleted database failed.", deleteException)
                }
            }
            Result.Error(e)
        }
    }
}


/** マイグレーションスクリプト */

/** スキーマ変更なし */
private val MIGRATION_3_TO_4 =
    object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // 処理なし
        }
    }

/** GPS、Sensor DBテーブル削除 */
private val MIGRATION_4_TO_5 =
    object : Migration(4, 5) {
        // IF EXISTS keeps these drops from failing on databases that never had these tables.
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "DROP TABLE IF EXISTS `HaasGpsTable`"
            )
            database.execSQL(
                "DROP TABLE IF EXISTS `SensorEventTable`"
            )
        }
    }

/** uuidカラム追加 */
@VisibleForTesting
val MIGRATION_5_TO_6 =
    object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // 追加対象のカラム
            val addColumn = "uuid"

            // 追加対象のテーブル
            val targetTable = "HistoryTable"

            // SQLite only accepts an added NOT NULL column when it has a default, so existing rows
            // get '' first and are filled in below.
            database.execSQL(
                "ALTER TABLE $targetTable ADD COLUMN $addColumn TEXT NOT NULL DEFAULT ''"
            )

            // 今回のマイグレーションだけ強制的に処理
            // 直接INSERTしたデータも対象だけえおuuidを追加する
            // カラム名 historyId
            database.query("SELECT historyId FROM `$targetTable`").use {
                // moveToFirst returns false on an empty table, so the loop body only runs when
                // there is a row. Each historyId gets its own random UUID; for example, three rows
                // get three distinct values.
                if (it.moveToFirst()) {
                    do {
                        // カーソルからhistyroyIdを取得してuuidを追加
                        val id = it.getLong(0)
                        val uuid = UUID.randomUUID().toString()
                        val sql =
                            "UPDATE `$targetTable` SET $addColumn = ? WHERE historyId = ?"
                        database.execSQL(
                            sql,
                            arrayOf(
                                uuid,
                                id,
                            ),
                        )
                    } while (it.moveToNext())
                }
            }
        }
    }

/** bleのテーブル変更 */
internal val MIGRATION_6_TO_7 =
    object : Migration(6, 7) {
        // Existing BLE rows are discarded. The table is recreated with the (historyId, address)
        // key and a cascade, so deleting a HistoryTable row also deletes its BLE rows.
        override fun migrate(database: SupportSQLiteDatabase) {
            // BLEテーブルを一旦DROPして再作成
            database.execSQL(
                "DROP TABLE IF EXISTS `BleTable`"
            )
            database.execSQL(
                """
            CREATE TABLE IF NOT EXISTS `BleTable` (
                `historyId` INTEGER NOT NULL,
                `name` TEXT NOT NULL,
                `address` TEXT NOT NULL,
                `rssi` INTEGER NOT NULL,
                `adv` TEXT NOT NULL,
                `timestamp` INTEGER NOT NULL,
            PRIMARY KEY(`historyId`, `address`),
            FOREIGN KEY(`historyId`) REFERENCES `HistoryTable`(`historyId`) ON UPDATE NO ACTION ON DELETE CASCADE )
        """
            )
        }
    }

/** ファイル名の変更 */
@VisibleForTesting
internal fun MIGRATION_7_TO_8(context: Context): Migration =
    object : Migration(7, 8) {
        // Runs after Room has migrated the copy made by RENAME_7_TO_8, so the old storevisit files
        // are no longer read and are removed if present.
        override fun migrate(database: SupportSQLiteDatabase) {
            SdkLog.debug("DBExecutorMigration", "migrate storevisit. 7 -> 8")
            val dataDir = context.applicationInfo.dataDir
            val deleteFiles =
                listOf(
                    File(dataDir + "/databases/storevisit"),
                    File(dataDir + "/databases/storevisit-shm"),
                    File(dataDir + "/databases/storevisit-wal")
                )
            // 下記のファイルは削除する
            // /data/user/0/${package_name}/databases/storevisit
            // /data/user/0/${package_name}/databases/storevisit-shm
            // /data/user/0/${package_name}/databases/storevisit-wal
            // 上記ファイルが存在すれば削除
            for (file in deleteFiles) {
                if (file.exists()) {
                    SdkLog.debug("DBExecutorMigration", "deleted past files. ${file.path}")
                    file.delete()
                }
            }
        }
    }

/** ファイル名の変更 */
@Throws(IOException::class)
internal fun RENAME_7_TO_8(context: Context) {
    // Copies, rather than moves, the old storevisit database and its -shm and -wal files to the
    // HaasSdkStorevisit name. It does so only when no HaasSdkStorevisit file exists yet, so later
    // calls from getDB leave the current database alone.
    SdkLog.debug("DBExecutorMigration", "rename storevisit. 7 -> 8")
    val dataDir = context.applicationInfo.dataDir
    if (!File(dataDir + "/databases/HaasSdkStorevisit").exists()) {
        val originalFile = File(dataDir + "/databases/storevisit")
        if (originalFile.exists()) {
            originalFile.copyTo(File(dataDir + "/databases/HaasSdkStorevisit"))
        }
        val originalShmFile = File(dataDir + "/databases/storevisit-shm")
        if (originalShmFile.exists()) {
            originalShmFile.copyTo(File(dataDir + "/databases/HaasSdkStorevisit-shm"))
        }
        val originalWalFile = File(dataDir + "/databases/storevisit-wal")
        if (originalWalFile.exists()) {
            originalWalFile.copyTo(File(dataDir + "/databases/HaasSdkStorevisit-wal"))
        }
    }
}
