/*
 * Holds one row of the SpeedDetailParameter table as public fields, filled by hand or from a
 * cursor's current row. It adds two checks built on those values. formatElapsedTimes joins eight
 * evaluation values into one comma-separated string. isBelowLowerLimit compares a measured
 * throughput with lowerLimitSpeed and caches the parsed limit in two extra fields that are not
 * table columns. COLUMNS is the projection SpeedDetailParameterDao queries with, so it must list
 * every column the cursor constructor reads.
 */
package jp.co.lorrara.networkreachability.throughput.dao;

import android.database.Cursor;

import java.math.BigDecimal;

import jp.co.lorrara.networkreachability.task.TaskUtils;

/**
 * 速度測定パラメータ（詳細）テーブル
 *
 *
 */
public class SpeedDetailParameter {

    /**
     * Column names in table order; the DAO passes this array as the query projection, so a column
     * left out here is absent from the cursor even though the constructor asks for it by name.
     */
    public static final String[] COLUMNS = { "measureKey", "countryCode", "networkType", "retryType", "mode", "upperLimitSpeed",
        "lowerLimitSpeed", "packetSendInterval", "initPacketSize", "packetSize", "packetAddSize", "trainInterval", "estimateTime", "estimateInterval",
        "estimateCnt", "tcpPort", "udpPort", "downloadUrl", "upperLimitRetryRate", "lowerLimitRetryRate", "pageEstimateCnt",
        "pageUpperLimitRetryRate", "pageLowerLimitRetryRate", "minAveElapsedTime", "maxAveElapsedTime", "bottomElapsedTime", "tcpOverHead",
        "thresholdRetioMin", "thresholdRetioMax", "pctNextRetio", "packetLossPctRetio" };

    public Integer measureKey;

    public String countryCode;

    public Integer networkType;

    public Integer retryType;

    public Integer mode;

    public String upperLimitSpeed;

    /**
     * Text form of the lower speed limit. isBelowLowerLimit parses it with BigDecimal, so the
     * digits after the decimal point set the comparison precision, and a non-numeric value makes
     * that parse throw NumberFormatException.
     */
    public String lowerLimitSpeed;

    public String packetSendInterval;

    public Integer initPacketSize;

    public Integer packetSize;

    public Integer packetAddSize;

    public String trainInterval;

    public Integer estimateTime;

    public Integer estimateInterval;

    public Integer estimateCnt;

    public Integer tcpPort;

    public Integer udpPort;

    public String downloadUrl;

    public Double upperLimitRetryRate;

    public Double lowerLimitRetryRate;

    public Integer pageEstimateCnt;

    public Double pageUpperLimitRetryRate;

    public Double pageLowerLimitRetryRate;

    public Float minAveElapsedTime;

    public Float maxAveElapsedTime;

    public Float bottomElapsedTime;

    public Float tcpOverHead;

    public Float thresholdRetioMin;

    public Float thresholdRetioMax;

    public Float pctNextRetio;

    public Float packetLossPctRetio;

    /**
     * Parsed lowerLimitSpeed, set on the first isBelowLowerLimit call and reused afterwards;
     * insert2 does not store it. If lowerLimitSpeed changes after a check, reset this to null or
     * the old limit stays in use.
     */
    public BigDecimal lowerLimitDecimal;

    /**
     * Decimal digits the measured speed is rounded to; for "1.25" it is 2.
     */
    public int lowerLimitScale;

    /**
     * コンストラクタ
     */
    public SpeedDetailParameter() {
    }

    /**
     * コンストラクタ
     *
     * @param cursor カーソル
     */
    public SpeedDetailParameter(Cursor cursor) {
        // Each column is read by name from the current row, so the caller must have moved the
        // cursor onto a row first.
        this.measureKey = TaskUtils.getIntColumn(cursor, "measureKey");
        this.countryCode = TaskUtils.getStringColumn(cursor, "countryCode");
        this.networkType = TaskUtils.getIntColumn(cursor, "networkType");
        this.retryType = TaskUtils.getIntColumn(cursor, "retryType");
        this.mode = TaskUtils.getIntColumn(cursor, "mode");
        this.upperLimitSpeed = TaskUtils.getStringColumn(cursor, "upperLimitSpeed");
        this.lowerLimitSpeed = TaskUtils.getStringColumn(cursor, "lowerLimitSpeed");
        this.packetSendInterval = TaskUtils.getStringColumn(cursor, "packetSendInterval");
        this.initPacketSize = TaskUtils.getIntColumn(cursor, "initPacketSize");
        this.packetSize = TaskUtils.getIntColumn(cursor, "packetSize");
        this.packetAddSize = TaskUtils.getIntColumn(cursor, "packetAddSize");
        this.trainInterval = TaskUtils.getStringColumn(cursor, "trainInterval");
        this.estimateTime = TaskUtils.getIntColumn(cursor, "estimateTime");
        this.estimateInterval = TaskUtils.getIntColumn(cursor, "estimateInterval");
        this.estimateCnt = TaskUtils.getIntColumn(cursor, "estimateCnt");
        this.tcpPort = TaskUtils.getIntColumn(cursor, "tcpPort");
        this.udpPort = TaskUtils.getIntColumn(cursor, "udpPort");
        this.downloadUrl = TaskUtils.getStringColumn(cursor, "downloadUrl");
        this.upperLimitRetryRate = TaskUtils.getDoubleColumn(cursor, "upperLimitRetryRate");
        this.lowerLimitRetryRate = TaskUtils.getDoubleColumn(cursor, "lowerLimitRetryRate");
        this.pageEstimateCnt = TaskUtils.getIntColumn(cursor, "pageEstimateCnt");
        this.pageUpperLimitRetryRate = TaskUtils.getDoubleColumn(cursor, "pageUpperLimitRetryRate");
        this.pageLowerLimitRetryRate = TaskUtils.getDoubleColumn(cursor, "pageLowerLimitRetryRate");
        this.minAveElapsedTime = TaskUtils.getFloatColumn(cursor, "minAveElapsedTime");
        this.maxAveElapsedTime = TaskUtils.getFloatColumn(cursor, "maxAveElapsedTime");
        this.bottomElapsedTime = TaskUtils.getFloatColumn(cursor, "bottomElapsedTime");
        this.tcpOverHead = TaskUtils.getFloatColumn(cursor, "tcpOverHead");
        this.thresholdRetioMin = TaskUtils.getFloatColumn(cursor, "thresholdRetioMin");
        this.thresholdRetioMax = TaskUtils.getFloatColumn(cursor, "thresholdRetioMax");
        this.pctNextRetio = TaskUtils.getFloatColumn(cursor, "pctNextRetio");
        this.packetLossPctRetio = TaskUtils.getFloatColumn(cursor, "packetLossPctRetio");
    }

    /**
     * 評価パラメータ8項目をカンマ区切りの文字列にする
     *
     * @return 評価パラメータ文字列（いずれかが未設定の場合はnull）
     */
    public String formatElapsedTimes() {
        // All eight values must be set; if any one is null the result is null rather than a
        // partial string.
        if (this.minAveElapsedTime != null && this.maxAveElapsedTime != null && this.bottomElapsedTime != null && this.tcpOverHead != null
            && this.thresholdRetioMin != null && this.thresholdRetioMax != null && this.pctNextRetio != null && this.packetLossPctRetio != null) {
            // Each %f prints six decimal places, so 1.5f becomes 1.500000, and the values appear
            // in field order.
            return String.format("%f,%f,%f,%f,%f,%f,%f,%f", this.minAveElapsedTime, this.maxAveElapsedTime, this.bottomElapsedTime, this.tcpOverHead, this.thresholdRetioMin, this.thresholdRetioMax, this.pctNextRetio, this.packetLossPctRetio);
        }

        return null;
    }

    /**
     *
     * 速度測定パラメータ下限到達評価
     * 得られたスループットと下限速度との比較を行う。
     * @param downSpeed
     * スループットの測定値
     */
    public boolean isBelowLowerLimit(double downSpeed) {
        // The limit is parsed only once per object.
        if (lowerLimitDecimal == null) {
            if (lowerLimitSpeed != null) {
                lowerLimitDecimal = new BigDecimal(String.valueOf(lowerLimitSpeed));
                lowerLimitScale = lowerLimitDecimal.scale();
            } else {
                // With no limit the threshold is zero at scale 0, so a speed of 0.4 rounds to 0
                // and counts as below, while 0.5 rounds to 1 and does not.
                lowerLimitDecimal = new BigDecimal(0);
                lowerLimitScale = 0;
            }
        }

        // The speed goes through its decimal string, is rounded half-up to the limit's scale, and
        // counts as below when it is less than or equal to the limit. Example: limit "1.5" has
        // scale 1; 1.54 rounds to 1.5 and gives true, while 1.55 rounds to 1.6 and gives false.
        return new BigDecimal(String.valueOf(downSpeed)).setScale(lowerLimitScale, BigDecimal.ROUND_HALF_UP).compareTo(lowerLimitDecimal) <= 0;
    }
}
