/*
 * Mutable measurement state for one request: the enabled flag, report URL, test flag and four
 * timing slots. The slots are pre-processing, response, post-processing and overall latency, and 0
 * means unset. endTimes ends up holding durations written by AdMeasurementReporter.endTiming.
 */
package ads.metrics

import android.content.Context

// 広告リクエスト-レスポンス時間
class LatencyData(
    val context: Context
) {
    // 送信可能か否か(送信先API未設定時に送信しないようにする)
    var enabled: Boolean = true
    // 開始時間
    var startTimes = longArrayOf(0, 0, 0, 0)
        private set
    // 終了時間 時間計測[前処理時間,レスポンス時間,後処理時間,広告レイテンシ]
    var endTimes = longArrayOf(0, 0, 0, 0)
        private set
    // 送信先API
    var url: String? = null
    // テストリクエストか否か
    var isTest: Boolean = false
        private set

    // 終了時間取得(param:設定位置)
    fun getEndTime(idx: Int): Long {
        // There is no bounds check here, and the reporter validates the index before calling.
        return endTimes[idx]
    }

    // 終了時間設定(param:設定位置,設定時間)
    fun setEndTime(idx: Int, endTime: Long) {
        this.endTimes[idx] = endTime
    }

    // 開始時間取得(param:設定位置)
    fun getStartTime(idx: Int): Long {
        return startTimes[idx]
    }

    // 開始時間設定(param:設定位置,設定時間)
    fun setStartTime(idx: Int, startTime: Long) {
        this.startTimes[idx] = startTime
    }
}
