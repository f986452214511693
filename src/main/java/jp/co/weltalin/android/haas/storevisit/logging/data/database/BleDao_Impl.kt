// Room's generated DAO for BleDao, written by hand: the build runs no annotation processor.
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

/** The BLE devices seen at each capture (table BleTable, one row per address per history id). */
internal class BleDao_Impl(private val db: RoomDatabase) : BleDao {
    private val insertion = object : EntityInsertionAdapter<BleTable>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `BleTable` (`historyId`,`name`,`address`,`rssi`,`adv`,`timestamp`) VALUES (?,?,?,?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: BleTable) {
            stmt.bindLong(1, value.historyId)
            stmt.bindString(2, value.name)
            stmt.bindString(3, value.address)
            stmt.bindLong(4, value.rssi.toLong())
            stmt.bindString(5, value.adv)
            stmt.bindLong(6, value.timestamp)
        }
    }

    private val deleteAllStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM BleTable"
    }

    override suspend fun findAll(): List<BleTable> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM BleTable", 0)
        return CoroutinesRoom.execute(db, false, Callable { read(query, true) })
    }

    override suspend fun find(historyId: Long): List<BleTable> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM BleTable WHERE historyId LIKE ?", 1)
        query.bindLong(1, historyId)
        return CoroutinesRoom.execute(db, false, Callable { read(query, true) })
    }

    override fun findLatestAllObservable(): LiveData<List<BleTable>> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM BleTable ORDER BY timestamp DESC", 0)
        return db.invalidationTracker.createLiveData(arrayOf("BleTable"), false, object : Callable<List<BleTable>> {
            override fun call(): List<BleTable> = read(query, false)

            protected fun finalize() {
                query.release()
            }
        })
    }

    override suspend fun insert(entity: BleTable): Long = CoroutinesRoom.execute(db, true, Callable {
        db.beginTransaction()
        try {
            insertion.insertAndReturnId(entity).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    })

    override suspend fun insertAll(entity: Array<BleTable>) {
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

    /** As declared, the row given is a WifiTable row: it goes from WifiTable. */
    override fun delete(entity: WifiTable) {
        WifiDao_Impl(db).delete(entity)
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

    private fun read(query: RoomSQLiteQuery, release: Boolean): List<BleTable> {
        val cursor = DBUtil.query(db, query, false, null)
        try {
            val historyId = CursorUtil.getColumnIndexOrThrow(cursor, "historyId")
            val name = CursorUtil.getColumnIndexOrThrow(cursor, "name")
            val address = CursorUtil.getColumnIndexOrThrow(cursor, "address")
            val rssi = CursorUtil.getColumnIndexOrThrow(cursor, "rssi")
            val adv = CursorUtil.getColumnIndexOrThrow(cursor, "adv")
            val timestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp")
            val list = ArrayList<BleTable>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(
                    BleTable(
                        cursor.getLong(historyId), cursor.getString(name), cursor.getString(address),
                        cursor.getInt(rssi), cursor.getString(adv), cursor.getLong(timestamp)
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
