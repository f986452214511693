// Room's generated DAO for ActRecognitionDao, written by hand: the build runs no annotation processor.
package jp.co.weltalin.android.haas.storevisit.logging.data.database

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

/** The activity transitions that activity recognition delivered (table act_recognition). */
internal class ActRecognitionDao_Impl(private val db: RoomDatabase) : ActRecognitionDao {
    private val insertion = object : EntityInsertionAdapter<ActRecognitionTable>(db) {
        override fun createQuery() =
            "INSERT OR IGNORE INTO `act_recognition` (`actRecognitionId`,`activityType`,`transitionType`,`timestamp`) VALUES (nullif(?, 0),?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: ActRecognitionTable) {
            stmt.bindLong(1, value.actRecognitionId)
            stmt.bindLong(2, value.activityType.toLong())
            stmt.bindLong(3, value.transitionType.toLong())
            stmt.bindLong(4, value.timestamp)
        }
    }

    private val updating = object : EntityDeletionOrUpdateAdapter<ActRecognitionTable>(db) {
        override fun createQuery() =
            "UPDATE OR REPLACE `act_recognition` SET `actRecognitionId` = ?,`activityType` = ?,`transitionType` = ?,`timestamp` = ? WHERE `actRecognitionId` = ?"

        override fun bind(stmt: SupportSQLiteStatement, value: ActRecognitionTable) {
            stmt.bindLong(1, value.actRecognitionId)
            stmt.bindLong(2, value.activityType.toLong())
            stmt.bindLong(3, value.transitionType.toLong())
            stmt.bindLong(4, value.timestamp)
            stmt.bindLong(5, value.actRecognitionId)
        }
    }

    private val deleteBefore = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM act_recognition WHERE timestamp < ?"
    }

    private val deleteAllStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM act_recognition"
    }

    override suspend fun findAll(): List<ActRecognitionTable> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM act_recognition", 0)
        return CoroutinesRoom.execute(db, false, Callable { read(query) })
    }

    override suspend fun find(time: Long, limit: Int): List<ActRecognitionTable> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM act_recognition WHERE timestamp >= ? ORDER BY timestamp ASC LIMIT ?", 2)
        query.bindLong(1, time)
        query.bindLong(2, limit.toLong())
        return CoroutinesRoom.execute(db, false, Callable { read(query) })
    }

    override fun insert(entity: ActRecognitionTable): Long {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            return insertion.insertAndReturnId(entity).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    override fun update(entity: ActRecognitionTable): Int {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            return updating.handle(entity).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    override fun delete(time: Long): Int = write(deleteBefore) { it.bindLong(1, time) }

    override fun deleteAll() {
        write(deleteAllStatement) {}
    }

    private fun write(statement: SharedSQLiteStatement, bind: (SupportSQLiteStatement) -> Unit): Int {
        db.assertNotSuspendingTransaction()
        val stmt = statement.acquire()
        bind(stmt)
        db.beginTransaction()
        try {
            return stmt.executeUpdateDelete().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
            statement.release(stmt)
        }
    }

    private fun read(query: RoomSQLiteQuery): List<ActRecognitionTable> {
        val cursor = DBUtil.query(db, query, false, null)
        try {
            val id = CursorUtil.getColumnIndexOrThrow(cursor, "actRecognitionId")
            val activityType = CursorUtil.getColumnIndexOrThrow(cursor, "activityType")
            val transitionType = CursorUtil.getColumnIndexOrThrow(cursor, "transitionType")
            val timestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp")
            val list = ArrayList<ActRecognitionTable>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(
                    ActRecognitionTable(
                        cursor.getLong(id), cursor.getInt(activityType), cursor.getInt(transitionType), cursor.getLong(timestamp)
                    )
                )
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }
}
