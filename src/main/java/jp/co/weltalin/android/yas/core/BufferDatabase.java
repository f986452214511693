/*
 * Room database whose one declared accessor returns the log DAO.
 */
package jp.co.weltalin.android.yas.core;

import androidx.room.RoomDatabase;

abstract class BufferDatabase extends RoomDatabase {
    abstract LogDao getLogDao();
}
