package jp.co.weltalin.android.haas.lorrara.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

/** The network-logging database: the measurements kept for the realtime log and for the DSB stream. */
@Database(entities = [LorraraTable::class, LorraraDsbTable::class], version = 1)
internal abstract class LorraraDatabase : RoomDatabase() {
    abstract val lorraraDao: LorraraDao
    abstract val lorraraDsbDao: LorraraDsbDao
}
