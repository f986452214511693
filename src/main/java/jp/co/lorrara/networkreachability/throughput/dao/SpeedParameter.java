/*
 * Holds one row of the SpeedParameter table, the per-country settings keyed by countryCode, as
 * public fields. The fields are set by hand or read by name from a cursor's current row. COLUMNS
 * is the projection SpeedParameterDao queries with, so any column the cursor constructor reads
 * must be listed there.
 */
package jp.co.lorrara.networkreachability.throughput.dao;

import android.database.Cursor;

import jp.co.lorrara.networkreachability.task.TaskUtils;

/**
 *
 * 速度測定パラメータ
 *
 */
public class SpeedParameter {
    /**
     * Eleven column names; countryCode is the table's primary key, so one object stands for a
     * whole country's settings.
     */
    public static final String[] COLUMNS = { "countryCode", "downParameterType", "upParameterType", "destNECAddress", "destNDSAddress",
        "speedCnt", "foregroundSpeedCnt", "interval", "morningSpeedCnt", "middleSpeedHour", "afternoonSpeedCnt" };

    public String countryCode;

    public int downParameterType;

    public int upParameterType;

    public String destNECAddress;

    public String destNDSAddress;

    public int speedCnt;

    public int foregroundSpeedCnt;

    public int interval;

    public int morningSpeedCnt;

    public int middleSpeedHour;

    public int afternoonSpeedCnt;

    /**
     * コンストラクタ
     */
    public SpeedParameter() {
    }

    /**
     * コンストラクタ
     *
     * @param cursor カーソル
     */
    public SpeedParameter(Cursor cursor) {
        // The cursor must already be positioned on a row; values are looked up by column name, so
        // projection order does not matter.
        this.countryCode = TaskUtils.getStringColumn(cursor, "countryCode");
        this.downParameterType = TaskUtils.getIntColumn(cursor, "downParameterType");
        this.upParameterType = TaskUtils.getIntColumn(cursor, "upParameterType");
        this.destNECAddress = TaskUtils.getStringColumn(cursor, "destNECAddress");
        this.destNDSAddress = TaskUtils.getStringColumn(cursor, "destNDSAddress");
        this.speedCnt = TaskUtils.getIntColumn(cursor, "speedCnt");
        this.foregroundSpeedCnt = TaskUtils.getIntColumn(cursor, "foregroundSpeedCnt");
        this.interval = TaskUtils.getIntColumn(cursor, "interval");
        this.morningSpeedCnt = TaskUtils.getIntColumn(cursor, "morningSpeedCnt");
        this.middleSpeedHour = TaskUtils.getIntColumn(cursor, "middleSpeedHour");
        this.afternoonSpeedCnt = TaskUtils.getIntColumn(cursor, "afternoonSpeedCnt");
    }
}
