package jp.co.weltalin.android.haas.location.data.database

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 * Migrations of DBExecutor's database "HaasSdkLocation". Version 1 was kept under the file name
 * "location" (the store-visit database made the same move, "storevisit" to "HaasSdkStorevisit");
 * version 3 adds the table of secured GPS rows.
 */
private val OLD_FILES = listOf("location", "location-shm", "location-wal")

/** Copies the version-1 files to the new name once, before Room opens the database. */
internal fun RENAME_1_TO_2(context: Context) {
    val databases = context.applicationInfo.dataDir + "/databases/"
    if (File(databases + "HaasSdkLocation").exists()) return
    for (name in OLD_FILES) {
        val original = File(databases + name)
        if (original.exists()) {
            SdkLog.debug("DBExecutorMigration", "rename location. 1 -> 2 ${original.path}")
            original.copyTo(File(databases + name.replace("location", "HaasSdkLocation")))
        }
    }
}

/** No change of schema; the files under the old name are deleted once copied. */
internal fun MIGRATION_1_TO_2(context: Context): Migration =
    object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            val databases = context.applicationInfo.dataDir + "/databases/"
            OLD_FILES.map { File(databases + it) }.filter { it.exists() }.forEach { it.delete() }
        }
    }

/** Adds the secured GPS table (SecuredHaasGpsTable). */
internal val MIGRATION_2_TO_3 =
    object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `h g_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `g` TEXT NOT NULL, `acc` REAL NOT NULL, `expire_time` INTEGER NOT NULL, `time` INTEGER NOT NULL, `key_version` TEXT NOT NULL)"
            )
        }
    }
