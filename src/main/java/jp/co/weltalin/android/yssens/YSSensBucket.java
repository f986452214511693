/*
 * Exposes a small test-ID API that forwards each call to one BucketImpl and turns any Throwable
 * into a logged error plus a fallback value, so callers never see an exception. Result codes
 * follow the groupings below: 0 and 1 are successes, -1 to -3 and -100 to -103 are failures, and
 * -200 and -201 cover bad options and an unstarted sensor.
 */
package jp.co.weltalin.android.yssens;

import java.util.Properties;

/**
 * AB
 */
public class YSSensBucket {

    // 呼び出し間隔(hour)の設定キー
    public static final String CONFIG_KEY_INTERVAL_IN_HOUR = "YSSensBucketConfigKeyIntervalInHour";

    // リクエストタイムアウト待機時間(second)の設定キー
    public static final String CONFIG_KEY_TIMEOUT_IN_SEC = "YSSensBucketConfigKeyTimeoutInSec";

    // 成功
    public static final int updateWithSuccess = 0;
    public static final int keepWithSuccess = 1;

    // 失敗(update)
    public static final int emptyWithFailure = -100;
    public static final int emptyWithFailureNoTelveVel = -101;
    public static final int emptyWithFailureOffline = -102;
    public static final int emptyWithFailureRequestError = -103;

    // 失敗(keep)
    public static final int keepWithFailureNoTelveVel = -1;
    public static final int keepWithFailureOffline = -2;
    public static final int keepWithFailureRequestError = -3;

    // 引数不正
    public static final int invalidOption = -200;

    // YSmartSensor未start
    public static final int YSmartSensorNotStarted = -201;


    /**
     * One instance per YSSensBucket, and both request overloads and getTestID go through it.
     */
    BucketImpl bucketImpl = new BucketImpl();


    /**
     * YSSensBucket
     * constructor
     */
    public YSSensBucket() {
    }

    /**
     * 最後に取得したテストIDを取得します。
     *
     * @return テストID。取得できない場合は空文字を返します
     */
    public String getTestID() {
        // Returned only when getTestId throws; a null coming back from getTestId is passed through
        // as null.
        String result = "";

        try {
            result = bucketImpl.getTestId();
        } catch (Throwable throwable) {
            SensorUtil.logError("YSSensBucket.getTestID", throwable);
        }

        return result;
    }

    /**
     * テストIDをリクエストします。
     *
     * @return 結果。例外発生時は YSmartSensorNotStarted
     */
    public int requestTestID() {
        int result = -1;

        try {
            // The cast gives the null argument the Properties type, so the call reaches the same
            // BucketImpl method as the configured overload.
            result = bucketImpl.requestTestId((Properties) null);
        } catch (Throwable throwable) {
            SensorUtil.logError("YSSensBucket.requestTestID", throwable);
            // Any throwable maps to this code, whatever its real cause.
            result = YSmartSensorNotStarted;
        }

        return result;
    }

    /**
     * 設定のキー一覧
     * CONFIG_KEY_INTERVAL_IN_HOUR: 呼び出し間隔(hour)
     * CONFIG_KEY_TIMEOUT_IN_SEC: リクエストタイムアウト待機時間(second)
     * <p/>
     * 設定を指定してテストIDをリクエストします。
     *
     * @param configuration 設定
     * @return 結果。例外発生時は YSmartSensorNotStarted
     */
    public int requestTestID(Properties configuration) {
        int result = -1;

        try {
            result = bucketImpl.requestTestId(configuration);
        } catch (Throwable throwable) {
            SensorUtil.logError("YSSensBucket.requestTestID", throwable);
            result = YSmartSensorNotStarted;
        }

        return result;
    }

}
