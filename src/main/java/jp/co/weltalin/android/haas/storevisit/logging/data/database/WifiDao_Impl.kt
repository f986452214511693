// Room's generated DAO for WifiDao, written by hand: the build runs no annotation processor.
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

/** The Wi-Fi access points seen at each capture (table WifiTable, several rows a history id). */
class WifiDao_Impl(private val db: RoomDatabase) : WifiDao {
    private val insertion = object : EntityInsertionAdapter<WifiTable>(db) {
        override fun createQuery() =
            "INSERT OR ABORT INTO `WifiTable` (`historyId`,`ssid`,`bssid`,`rssi`,`frequency`,`timestamp`) VALUES (?,?,?,?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: WifiTable) {
            stmt.bindLong(1, value.historyId)
            stmt.bindString(2, value.ssid)
            stmt.bindString(3, value.bssid)
            stmt.bindLong(4, value.rssi.toLong())
            stmt.bindLong(5, value.frequency.toLong())
            stmt.bindLong(6, value.timestamp)
        }
    }

    private val deletion = object : EntityDeletionOrUpdateAdapter<WifiTable>(db) {
        override fun createQuery() =
            "DELETE FROM `WifiTable` WHERE `historyId` = ? AND `bssid` = ? AND `timestamp` = ?"

        override fun bind(stmt: SupportSQLiteStatement, value: WifiTable) {
            stmt.bindLong(1, value.historyId)
            stmt.bindString(2, value.bssid)
            stmt.bindLong(3, value.timestamp)
        }
    }

    private val deleteAllStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM WifiTable"
    }

    override suspend fun insertAll(vararg entity: WifiTable) {
        CoroutinesRoom.execute(db, true, Callable {
            db.beginTransaction()
            try {
                insertion.insert(entity)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        })
    }

    override fun insert(entity: WifiTable): Long {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val id = insertion.insertAndReturnId(entity)
            db.setTransactionSuccessful()
            return id
        } finally {
            db.endTransaction()
        }
    }

    override fun delete(location: WifiTable) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            deletion.handle(location)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override suspend fun find(historyId: Long): List<WifiTable> {
        val query = query("SELECT * from WifiTable WHERE historyId=? ORDER BY timestamp", historyId)
        return CoroutinesRoom.execute(db, false, Callable { read(query, true) })
    }

    override fun find(historyIds: List<Long>): LiveData<List<WifiTable>> {
        val placeholders = historyIds.joinToString(",") { "?" }
        val query = query("SELECT * from WifiTable WHERE historyId in ($placeholders) ORDER BY timestamp", *historyIds.toLongArray())
        return observe(query)
    }

    override suspend fun findFromHistoryId(historyId: Long): List<WifiTable> {
        val query = query(
            "SELECT * FROM WifiTable WHERE historyId=(SELECT DISTINCT historyId from WifiTable WHERE historyId >= ? LIMIT 1)",
            historyId
        )
        return CoroutinesRoom.execute(db, false, Callable { read(query, true) })
    }

    override fun findAfter(time: Long): LiveData<List<WifiTable>> =
        observe(query("SELECT * from WifiTable WHERE timestamp > ? ORDER BY timestamp", time))

    override fun findAll(): List<WifiTable> {
        db.assertNotSuspendingTransaction()
        return read(query("SELECT * from WifiTable LIMIT 20"), true)
    }

    override fun findLatestAll(): List<WifiTable> {
        db.assertNotSuspendingTransaction()
        return read(query("SELECT * from WifiTable ORDER BY historyId desc LIMIT 1"), true)
    }

    override fun findLatestAllObservable(): LiveData<List<WifiTable>> =
        observe(query("SELECT * from WifiTable ORDER BY historyId desc LIMIT 1"))

    override fun findLatestTimestampObservable(): LiveData<Long> {
        val query = query("SELECT timestamp from WifiTable ORDER BY timestamp desc LIMIT 1")
        return db.invalidationTracker.createLiveData(arrayOf("WifiTable"), false, object : Callable<Long?> {
            override fun call(): Long? {
                val cursor = DBUtil.query(db, query, false, null)
                try {
                    return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
                } finally {
                    cursor.close()
                }
            }

            protected fun finalize() {
                query.release()
            }
        }) as LiveData<Long>
    }

    override fun deleteAll() {
        db.assertNotSuspendingTransaction()
        val stmt = deleteAllStatement.acquire()
        db.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            deleteAllStatement.release(stmt)
        }
    }

    private fun query(sql: String, vararg args: Long): RoomSQLiteQuery =
        RoomSQLiteQuery.acquire(sql, args.size).also { q -> args.forEachIndexed { i, v -> q.bindLong(i + 1, v) } }

    private fun observe(query: RoomSQLiteQuery): LiveData<List<WifiTable>> =
        db.invalidationTracker.createLiveData(arrayOf("WifiTable"), false, object : Callable<List<WifiTable>> {
            override fun call(): List<WifiTable> = read(query, false)

            protected fun finalize() {
                query.release()
            }
        })

    private fun read(query: RoomSQLiteQuery, release: Boolean): List<WifiTable> {
        val cursor: Cursor = DBUtil.query(db, query, false, null)
        try {
            val historyId = CursorUtil.getColumnIndexOrThrow(cursor, "historyId")
            val ssid = CursorUtil.getColumnIndexOrThrow(cursor, "ssid")
            val bssid = CursorUtil.getColumnIndexOrThrow(cursor, "bssid")
            val rssi = CursorUtil.getColumnIndexOrThrow(cursor, "rssi")
            val frequency = CursorUtil.getColumnIndexOrThrow(cursor, "frequency")
            val timestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp")
            val list = ArrayList<WifiTable>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(
                    WifiTable(
                        cursor.getLong(historyId), cursor.getString(ssid), cursor.getString(bssid),
                        cursor.getInt(rssi), cursor.getInt(frequency), cursor.getLong(timestamp)
                    )
                )
            }
            return list
        } finally {
            cursor.close()
            if (release) query.release()
        }
    }
}
