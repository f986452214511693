/*
 * Gives the app one shared SQLite helper for the approach.db file and runs caller-supplied work
 * against it. read and write open the database, pass it to a DBProcess callback and close it
 * afterwards. Creating the database builds the map cache table through DeeplinkMapCacheHelper.
 */
package jp.co.weltalin.approach.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApproachDatabase extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "approach.db";

    private static ApproachDatabase INSTANCE = null;
    private static final Object sLock = new Object();

    private ApproachDatabase(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static ApproachDatabase getInstance(Context context) {
        // Locking makes the null check and the creation one step, so concurrent first calls still
        // share a single instance.
        synchronized (sLock) {
            if (INSTANCE == null) {
                INSTANCE = new ApproachDatabase(context);
            }
            return INSTANCE;
        }
    }

    public void onCreate(SQLiteDatabase db) {
        DeeplinkMapCacheHelper.createTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new UnsupportedOperationException();
    }

    /**
     * Synchronized on the instance, so reads and writes never overlap; because db is closed once
     * the callback returns, the callback must not keep db or any cursor taken from it.
     */
    public synchronized <T> T read(DBProcess<T> process) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return process.process(db);
        } finally {
            db.close();
        }
    }

    public synchronized void write(DBProcess process) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            process.process(db);
        } finally {
            db.close();
        }
    }

    public interface DBProcess<T> {
        T process(SQLiteDatabase db);
    }
}
