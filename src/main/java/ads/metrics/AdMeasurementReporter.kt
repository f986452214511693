/*
 * Gathers measurements for one ad request and sends them as JSON on a background thread. Callers
 * time up to four slots with startTiming and endTiming, and copy in the report URL and response
 * fields with applyAdResponse. They set a design code with updateAdInfo, then call
 * sendMeasurement. A null or blank URL switches the shared LatencyData off, which turns later
 * timing calls and sending into no-ops. The send task reads the four holders created in init only
 * when it runs.
 */
package ads.metrics

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import ads.aag.AdResponse
import ads.nativead.NativeAdData
import app.util3.ThreadUtil
import http.HttpSender
import http.HttpResponse2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import yjad.util.Logger
import yjad.util.TaskExecutor
import java.util.concurrent.RejectedExecutionException

class AdMeasurementReporter(context: Context, adUnitId: String) {
    val latencyData: LatencyData
    val requestInfoData: RequestInfoData
    val responseInfoData: ResponseInfoData
    val adInfoData: AdInfoData

    /**
     * 時間計測開始
     * @param idx 設定位置
     */
    fun startTiming(idx: Int) {
        //送信先がない場合は送れないので何もしない
        if (!latencyData.enabled) return
        // Indices outside the four slots are ignored silently rather than throwing.
        if (idx < 0 || idx >= latencyData.startTimes.size) return
        // Zero marks an unset slot, so the first start wins: calling startTiming(1) twice keeps
        // the earlier timestamp.
        if (latencyData.getStartTime(idx) != 0L) return  // すでにセット済みなら上書きしない

        latencyData.setStartTime(idx, System.currentTimeMillis())
    }


    /**
     * 時間計測終了
     * @param idx 設定位置
     */
    fun endTiming(idx: Int) {
        //送信先がない場合は送れないので何もしない
        if (!latencyData.enabled) return
        if (idx < 0 || idx >= latencyData.endTimes.size) return
        // An end without a start, or a repeated end, is dropped, so each slot is measured once.
        if (latencyData.getStartTime(idx) == 0L || latencyData.getEndTime(idx) != 0L) return

        // The slot stores elapsed milliseconds, not a clock time: a start at 1000 and an end at
        // 1250 store 250, which the JSON reports directly.
        latencyData.setEndTime(
            idx,
            System.currentTimeMillis() - latencyData.getStartTime(idx)
        )
    }


    /**
     * レスポンス情報設定
     * @param adResponse レスポンス情報
     */
    fun applyAdResponse(adResponse: AdResponse) {
        val url = adResponse.url
        // Nothing in this class turns enabled back on once it is cleared here.
        if (url == null || url.isBlank()) {
            latencyData.enabled = false
            return
        }

        // Response fields are copied only when a report URL exists.
        latencyData.url = url
        responseInfoData.requestId = adResponse.requestId
        responseInfoData.adNum = adResponse.adNum
        responseInfoData.adTypeGroup = adResponse.adTypeGroup
    }

    /**
     * 広告データ情報
     * @param adList 広告データリスト
     */
    fun updateAdInfo(adList: List<NativeAdData>) {
        //ログ対象の広告データのみに絞り込む
        val adTargetList = adList.filter { it.isLogTarget }
        //広告データが1件だけの場合にデザインコード設定
        if (adTargetList.size == 1) {
            // With zero or several log-target ads, the earlier design code is kept, and it starts
            // as null.
            adInfoData.designCode = adTargetList.get(0).designCode
        }
    }


    /**
     * 計測データ送信
     */
    fun sendMeasurement() {
        // The task reads the shared holders when it runs, so values set after this call but before
        // execution are included.
        val task = Runnable {
            if (!latencyData.enabled) return@Runnable
            val url = latencyData.url
            if (url.isNullOrEmpty()) return@Runnable

            val json =
                buildMeasurementJson(latencyData, requestInfoData, responseInfoData, adInfoData)
            // buildMeasurementJson returns null after a JSONException, which skips the send.
            if (json == null || json.isBlank()) return@Runnable
            val headers: MutableMap<String?, String?> = HashMap<String?, String?>()
            headers.put("Content-Type", "application/json")
            val res: HttpResponse2? = HttpSender.sendWithBody(
                latencyData.context, 2, url, headers, json
            )
            // A failed request is only logged, and there is no retry.
            if (res == null) {
                Logger.error("Failed to HTTP Request")
            } else {
                Logger.debug("HTTP status code is " + res.getStatusCode())
            }
        }
        // When the shared executor is not running or rejects the task, the task runs on its own
        // new thread so the report is still attempted.
        if (TaskExecutor.isRunning) {
            try {
                TaskExecutor.submit(task)
            } catch (e: RejectedExecutionException) {
                ThreadUtil.runOnNewThread(task)
            }
        } else {
            ThreadUtil.runOnNewThread(task)
        }
    }

    /**
     * JSON作成
     * @param latencyData 時間計測データ
     * @param requestInfoData リクエスト情報
     * @param responseInfoData レスポンス情報
     * @param adInfoData 広告情報
     * @return JSON文字列
     */
    fun buildMeasurementJson(
        latencyData: LatencyData,
        requestInfoData: RequestInfoData,
        responseInfoData: ResponseInfoData,
        adInfoData: AdInfoData
    ): String? {
        try {
            val rootJson = JSONObject()

            // inner json
            val jsonArray = JSONArray()
            val innerJson = JSONObject()
            innerJson.put("p", "ms_sp_client")
            innerJson.put("d", "app_client")
            val dataJson = JSONObject()
            dataJson.put("request_id", responseInfoData.requestId ?: "")
            dataJson.put("os", "Android")
            dataJson.put("os_version", Build.VERSION.RELEASE)
            dataJson.put("sdk_version", "8.16.1")
            dataJson.put("app", latencyData.context.getPackageName())
            val packageInfo: PackageInfo =
                latencyData.context.getPackageManager().getPackageInfo(
                    latencyData.context.getPackageName(),
                    0
                )
            dataJson.put("app_version", packageInfo.versionName ?: "")
            dataJson.put("device", Build.MODEL)
            dataJson.put(
                "network",
                ads.aag.RequestHeaders().getNetworkType(latencyData.context) ?: ""
            )
            // A null ad unit ID is sent as the text null, while the other missing strings fall
            // back to empty text.
            dataJson.put("adunit_id", requestInfoData.adUnitId ?: "null")
            dataJson.put("ad_type_group", responseInfoData.adTypeGroup ?: "")
            dataJson.put("design_code", adInfoData.designCode ?: "")
            // This stays -1 if applyAdResponse never copied a count.
            dataJson.put("ad_num", responseInfoData.adNum)
            dataJson.put("is_test", latencyData.isTest)
            // Slots 0 to 3 map in order to the four fields below, and a slot that was never ended
            // reports 0.
            val latencyTimes: LongArray = latencyData.endTimes // [前, レスポンス, 後, 総合]
            dataJson.put("pre_proc_time", latencyTimes[0])
            dataJson.put("response_time", latencyTimes[1])
            dataJson.put("post_proc_time", latencyTimes[2])
            dataJson.put("latency", latencyTimes[3])
            innerJson.put("data", dataJson)
            jsonArray.put(innerJson)
            // The body is an object whose r array holds one entry carrying p, d and data,
            // alongside tk.
            rootJson.put("r", jsonArray)

            // dynamicID
            rootJson.put("tk", DYNAMIC_ID)

            return rootJson.toString()
        } catch (e: JSONException) {
            Logger.warn("Failed to create client measurement JSON: $e")
            return null
        }
    }

    /**
     * Each reporter gets fresh holders, so timings and response data are not shared between
     * reporters.
     */
    init {
        latencyData = LatencyData(context)
        requestInfoData = RequestInfoData(adUnitId)
        responseInfoData = ResponseInfoData()
        adInfoData = AdInfoData(null)
    }

    companion object {
        private const val DYNAMIC_ID: String = "YOUR_MEASUREMENT_TOKEN"
    }
}
