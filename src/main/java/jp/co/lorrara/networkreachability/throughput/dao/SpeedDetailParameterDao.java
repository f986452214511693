/*
 * Reads, writes and deletes rows of the SpeedDetailParameter table through the shared
 * SpeedParameterDatabaseHelper. Rows become SpeedDetailParameter objects through its cursor
 * constructor, and objects go back into rows through ContentValues on insert. Each method opens
 * the database itself and catches any exception, logging it instead of passing it on, so failures
 * show only in the log and in the return value. Rows are keyed by the pair measureKey and
 * countryCode, so inserting a pair that already exists fails.
 */
package jp.co.lorrara.networkreachability.throughput.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorrara.networkreachability.task.TaskUtils;
import jp.co.lorrara.networkreachability.utils.DebugLog;

/**
 * 速度測定パラメータ（詳細）テーブル用Dao
 *
 */
public class SpeedDetailParameterDao {
    /**
     * Lazily created shared instance; the class holds no other state.
     */
    public static SpeedDetailParameterDao instance;

    /**
     * シングルトンパターン
     *
     * <pre>
     * 生成したインスタンスを返す。
     * </pre>
     *
     * @return 生成したインスタンス
     */
    public static SpeedDetailParameterDao getInstance() {
        if (instance == null) {
            instance = new SpeedDetailParameterDao();
        }

        return instance;
    }

    /**
     * パラメータ（詳細）テーブルの削除
     *
     * @param context コンテキスト
     * @param countryCode 国コード
     */
    public void deleteByCountryCode(Context context, String countryCode) {
        try {
            SpeedParameterDatabaseHelper helper = SpeedParameterDatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            // Removes every row for the country; when no rows match, nothing is deleted and
            // nothing is logged.
            long insertRow = db.delete("SpeedDetailParameter", "countryCode= ?", new String[] { countryCode });
            if (insertRow == -1) {
                DebugLog.debug("SpeedDetailParameterDao", "Error. failed to deleteByCountryCode Database.");
            }
        } catch (Exception e) {
            // The failure is only logged, so the caller cannot tell whether the rows were removed.
            DebugLog.error("SpeedDetailParameterDao", "deleteByCountryCode");
        }

    }

    /**
     * 国コードから速度測定パラメータ（詳細）テーブルを取得
     *
     * @param context
     * @param countryCode
     * @return 速度測定パラメータ（詳細）テーブル
     */
    public List<SpeedDetailParameter> findByCountryCode(Context context, String countryCode) {
        List<SpeedDetailParameter> list = new ArrayList<SpeedDetailParameter>();
        // A blank country code returns an empty list without touching the database, unlike the
        // null returned when a query finds no rows.
        if (TaskUtils.isBlank(countryCode)) {
            return list;
        }

        Cursor cursor = null;
        try {
            SpeedParameterDatabaseHelper helper = SpeedParameterDatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            // Rows come back ordered by measureKey ascending, so list position follows the
            // measurement key.
            cursor = db.query("SpeedDetailParameter", SpeedDetailParameter.COLUMNS, "countryCode= ?", new String[] { countryCode }, null, null,
                "measureKey asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(new SpeedDetailParameter(cursor));
                }
            }
        } catch (Exception e) {
            // If reading fails partway, the rows already added are still returned.
            DebugLog.error("SpeedDetailParameterDao", e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // An empty result becomes null, so callers must check for null as well as for an empty
        // list.
        return (list.size() > 0) ? list : null;
    }

    /**
     * Copies all 31 table columns from the object into one row; the cached lowerLimitDecimal and
     * lowerLimitScale are not stored.
     */
    public void insert2(Context context, SpeedDetailParameter speedDetailparameter) {
        ContentValues values = new ContentValues();
        values.put("measureKey", speedDetailparameter.measureKey);
        values.put("countryCode", speedDetailparameter.countryCode);
        values.put("networkType", speedDetailparameter.networkType);
        values.put("retryType", speedDetailparameter.retryType);
        values.put("mode", speedDetailparameter.mode);
        values.put("upperLimitSpeed", speedDetailparameter.upperLimitSpeed);
        values.put("lowerLimitSpeed", speedDetailparameter.lowerLimitSpeed);
        values.put("packetSendInterval", speedDetailparameter.packetSendInterval);
        values.put("initPacketSize", speedDetailparameter.initPacketSize);
        values.put("packetSize", speedDetailparameter.packetSize);
        values.put("packetAddSize", speedDetailparameter.packetAddSize);
        values.put("trainInterval", speedDetailparameter.trainInterval);
        values.put("estimateTime", speedDetailparameter.estimateTime);
        values.put("estimateInterval", speedDetailparameter.estimateInterval);
        values.put("estimateCnt", speedDetailparameter.estimateCnt);
        values.put("tcpPort", speedDetailparameter.tcpPort);
        values.put("udpPort", speedDetailparameter.udpPort);
        values.put("downloadUrl", speedDetailparameter.downloadUrl);
        values.put("upperLimitRetryRate", speedDetailparameter.upperLimitRetryRate);
        values.put("lowerLimitRetryRate", speedDetailparameter.lowerLimitRetryRate);
        values.put("pageEstimateCnt", speedDetailparameter.pageEstimateCnt);
        values.put("pageUpperLimitRetryRate", speedDetailparameter.pageUpperLimitRetryRate);
        values.put("pageLowerLimitRetryRate", speedDetailparameter.pageLowerLimitRetryRate);
        values.put("minAveElapsedTime", speedDetailparameter.minAveElapsedTime);
        values.put("maxAveElapsedTime", speedDetailparameter.maxAveElapsedTime);
        values.put("bottomElapsedTime", speedDetailparameter.bottomElapsedTime);
        values.put("tcpOverHead", speedDetailparameter.tcpOverHead);
        values.put("thresholdRetioMin", speedDetailparameter.thresholdRetioMin);
        values.put("thresholdRetioMax", speedDetailparameter.thresholdRetioMax);
        values.put("pctNextRetio", speedDetailparameter.pctNextRetio);
        values.put("packetLossPctRetio", speedDetailparameter.packetLossPctRetio);

        try {
            SpeedParameterDatabaseHelper helper = SpeedParameterDatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            // insert returns -1 instead of throwing on an SQL error, such as a duplicate
            // measureKey and countryCode pair, so that case only reaches the debug log.
            long insertRow = db.insert("SpeedDetailParameter", null, values);
            if (insertRow == -1) {
                DebugLog.debug("SpeedDetailParameterDao", "Error. failed to insert Database.");
            }
        } catch (Exception e) {
            DebugLog.error("SpeedDetailParameterDao", e.getMessage());
        }
    }
}
