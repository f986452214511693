/*
 * Room database at schema version 3 that covers three entity tables and exposes one DAO for each.
 * Raising the version needs a matching migration in DBExecutor, otherwise the destructive fallback
 * applies.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [SensorEventTable::class, HaasGpsTable::class, SecuredHaasGpsTable::class],
    version = 3
)
internal abstract class SdkDatabase : RoomDatabase() {
    @Deprecated("今後は利用しない")
    abstract val haasGpsDao: HaasGpsDao
    abstract val secureHaasGpsDao: SecureHaasGpsDao

    abstract val sensorEventDao: SensorEventDao
}
