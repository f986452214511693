/*
 * Opens the local SQLite file SpeedParameterDatabase.db at schema version 1 and defines the
 * SpeedParameter and SpeedDetailParameter tables that both DAOs in this package use. Both DAOs
 * reach the database through the one helper that getInstance creates and keeps. Android calls
 * onCreate when the file is first opened and has no schema yet.
 */
package jp.co.lorrara.networkreachability.throughput.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.lorrara.networkreachability.utils.DebugLog;

/**
 *
 * 速度測定用DBテーブル定義
 *
 */
public class SpeedParameterDatabaseHelper extends SQLiteOpenHelper {
    /** 速度測定パラメータテーブル作成SQL */
    private static final String TABLE_CREATE_SPEED_PARAMETER_SQL =
        "create table SpeedParameter(countryCode text,destNECAddress text,destNDSAddress text,"
            + "downParameterType integer,upParameterType integer,speedCnt integer,"
            + "foregroundSpeedCnt integer,interval integer,"
            + "morningSpeedCnt integer,middleSpeedHour integer,afternoonSpeedCnt integer, primary key(countryCode))";
    /** 速度測定パラメータ（詳細）テーブル作成SQL */
    private static final String TABLE_CREATE_SPEED_DETAIL_PARAMETER_SQL =
        "create table SpeedDetailParameter(measureKey integer,countryCode text,networkType text,retryType integer,mode integer,"
            + "upperLimitSpeed real,lowerLimitSpeed real,packetSendInterval integer,initPacketSize integer,"
            + "packetSize integer,packetAddSize integer,trainInterval integer,estimateTime integer,estimateInterval integer,"
            + "estimateCnt integer,tcpPort integer,udpPort integer,downloadUrl text,"
            + "upperLimitRetryRate real,lowerLimitRetryRate real,pageEstimateCnt integer,"
            + "pageUpperLimitRetryRate real,pageLowerLimitRetryRate real,"
            + "minAveElapsedTime real,maxAveElapsedTime real,bottomElapsedTime real,tcpOverHead real,"
            + "thresholdRetioMin real,thresholdRetioMax real,pctNextRetio real,packetLossPctRetio real, primary key(measureKey,countryCode))";

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public SpeedParameterDatabaseHelper(Context context) {
        // Raising this version number is what makes Android call onUpgrade on an existing file.
        super(context, "SpeedParameterDatabase.db", null, 1);
    }

    public static SpeedParameterDatabaseHelper instance;

    /**
     * Synchronized so that concurrent first calls build only one helper. The context from the
     * first call is the one kept, and later context arguments are ignored.
     */
    public static synchronized SpeedParameterDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SpeedParameterDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            DebugLog.debug("DatabaseHelper", "DB onCreate");
            // Drops and recreates both tables in one transaction; if any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the whole set back.
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS SpeedParameter");
            db.execSQL(TABLE_CREATE_SPEED_PARAMETER_SQL);
            db.execSQL("DROP TABLE IF EXISTS SpeedDetailParameter");
            db.execSQL(TABLE_CREATE_SPEED_DETAIL_PARAMETER_SQL);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.error("DatabaseHelper", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.debug("DatabaseHelper", "onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // Only the step from version 1 to 2 is matched; any other version pair is only logged.
        if (oldVersion == 1 && newVersion == 2) {
            DebugLog.debug("DatabaseHelper", "onUpgrade1To2");
            try {
                db.beginTransaction();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.error("DatabaseHelper", "onUpgrade1To2:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }

    }
}
