/*
 * Keeps one application-wide scheduler that starts the HAAS background work. On schedule() it
 * reads the login state on the IO dispatcher, then on the main thread updates network logging,
 * starts the smart sensor and passes the options to the last-location, no-permission and multi-app
 * job facades, in that order. All three facades share the application Context, and the multi-app
 * facade also gets the scheduler's SdkPreferences. LaunchOptions carries per-call feature flags,
 * with 1 for enabled and 3 for disabled. The companion holds the singleton, the listener hooks,
 * the job intervals and fixed job IDs.
 */
package jp.co.weltalin.android.haas

import android.annotation.SuppressLint
import android.content.Context

import java.util.Properties
import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.domain.LastLocationJobFacade
import jp.co.weltalin.android.haas.domain.MultiAppJobFacade
import jp.co.weltalin.android.haas.domain.WithoutPermissionJobFacade
import jp.co.weltalin.android.haas.storevisit.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.isLoggedIn
import jp.co.weltalin.android.hssens.HSmartSensor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Haasのジョブをスケジューリングするためのクラスです。
 */
class HaasJobScheduler private constructor(context: Context) {
    internal val context: Context = context
    /**
     * Created once per scheduler and handed to multiAppJob, so both use the same preferences
     * object.
     */
    private var sdkPreferences: SdkPreferences = SdkPreferences(context)

    internal var multiAppJob: MultiAppJobFacade = MultiAppJobFacade(context, sdkPreferences)
    internal var lastLocationJob: LastLocationJobFacade = LastLocationJobFacade(context)
    internal var withoutPermissionJob: WithoutPermissionJobFacade = WithoutPermissionJobFacade(context)

    /**
     * スケジューリング毎の設定情報
     * @param haasEnabled Haas全体の有効/無効(1.有効/3.無効(デフォルト))
     * @param storeVisitEnabled ストアビジット機能有効/無効(1.有効/3.無効(デフォルト))
     * @param sensorDataRetrieveEnabled 加速度機能有効/無効(1.有効/3.無効(デフォルト))
     * @param lastLocationSendEnabled 最終位置送信機能有効/無効(1.有効/3.無効(デフォルト))
     * @param serviceKey サービスキー
     * @param storeVisitSendOptions ストアビジットLogger拡張パラメータ
     *
     * 例）LaunchOp(1,1,1)
     * ストアビジット・Haas全体・加速度機能が全て有効
     */
    data class LaunchOptions(
        var haasEnabled: Int = NG,
        var storeVisitEnabled: Int = NG,
        var sensorDataRetrieveEnabled: Int = NG,
        var lastLocationSendEnabled: Int = NG,
        var serviceKey: String = "",
        var storeVisitSendOptions: Map<String, String> = mapOf(),
    ) {
        // Prints only three flags, in the order storeVisit, haas, sensor: haasEnabled=1,
        // storeVisitEnabled=3, sensorDataRetrieveEnabled=1 gives "LaunchOp(3,1,1)".
        override fun toString() = StringBuilder()
            .append("LaunchOp(")
            .append(storeVisitEnabled)
            .append(",")
            .append(haasEnabled)
            .append(",")
            .append(sensorDataRetrieveEnabled)
            .append(")")
            .toString()

        companion object {
            const val ENABLED = 1
            // Flags are Ints, not Booleans, and every one defaults to NG, so a feature stays off
            // unless the caller sets it to ENABLED.
            const val NG = 3
        }
    }

    companion object {
        private const val TAG = "HaasJobScheduler"
        /**
         * The held Context is always the application context, because getInstance passes
         * context.applicationContext.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: HaasJobScheduler? = null

        internal var polygonLogListener: HaasSdkSvPolygonState.HaasSdkSvPolygonListener? = null

        internal var stateListener: HaasSdkState.HaasSdkStateListener? = null

        /**
         * Values are milliseconds: 15 minutes is 900000 and 1 day is 86400000.
         */
        internal val SAVE_POINT_JOB_INTERVAL = TimeUnit.MINUTES.toMillis(15)
        internal val SAVE_LOCATION_JOB_INTERVAL = TimeUnit.MINUTES.toMillis(15)
        internal val SEND_POINT_JOB_INTERVAL = TimeUnit.MINUTES.toMillis(15)
        internal val SEND_LOCATION_JOB_INTERVAL = TimeUnit.MINUTES.toMillis(15)
        internal val SENSOR_EVENT_JOB_INTERVAL = TimeUnit.MINUTES.toMillis(15)
        internal val RESCHEDULE_INTERVAL = TimeUnit.DAYS.toMillis(1)
        internal val USER_BASIC_INFO_JOB_INTERVAL = TimeUnit.DAYS.toMillis(1)
        internal val SEND_LAST_LOCATION_JOB_INTERVAL = TimeUnit.MINUTES.toMillis(15)
        internal val PREDICT_POLYGON_JOB_INTERVAL = TimeUnit.MINUTES.toMillis(15)

        /**
         * These are fixed values that identify each job. They must stay distinct, or two jobs
         * would share one ID.
         */
        const val JOB_ID_SAVE_POINT = 1734930001
        const val JOB_ID_SAVE_LOCATION = 1734930002
        const val JOB_ID_SEND_POINT = 1734930003
        const val JOB_ID_SEND_LOCATION = 1734930004
        const val JOB_ID_SENSOR_EVENT_JOB = 1734930005
        const val JOB_ID_USER_BASIC_INFO = 1734930006
        const val JOB_ID_SEND_LAST_LOCATION = 1734930007
        const val JOB_ID_PREDICT_POLYGON = 1734930008
        const val JOB_ID_SEND_LORRARA = 1734932000
        const val JOB_ID_SET_SCHEDULE = 1734931000

        /**
         * Double-checked locking: the unlocked read keeps later calls cheap, and the locked
         * recheck ensures only one instance is built.
         */
        fun getInstance(context: Context): HaasJobScheduler =
            instance ?: synchronized(this) {
                instance ?: HaasJobScheduler(context.applicationContext).also {
                    instance = it
                }
            }
    }

    private fun startHaasSmartSensor(serviceKey: String) {
        // An already started sensor returns early, so a later call with a different serviceKey
        // does not reach the sensor.
        if (HSmartSensor.getInstance().isStarted()) {
            return
        }
        if (serviceKey.isNotEmpty()) {
            val configMap = Properties()
            configMap.setProperty("CONFIG_KEY_APP_SPACEID", "12345678")
            HSmartSensor.getInstance().start(context, configMap)
            HSmartSensor.getInstance().setBatchParam("service", serviceKey)
        } else {
            // This is thrown inside schedule's main-thread block, so the job scheduling that
            // follows it does not run.
            throw IllegalStateException("HAAS SDKのschedule()ではserviceKeyは必須項目です。設定してください。")
        }
    }

    /**
     * スケジュールされたジョブを中止する。
     */
    internal fun cancelInternal() {
        multiAppJob.cancelInternal()
    }

    /**
     * ジョブをスケジューリングする。
     * ログイン状態を取得した後、メインスレッドで各ジョブを設定する。
     */
    fun schedule(params: LaunchOptions, isLoginStateChanged: Boolean = false) {
        // A new scope is made for each call and no handle is kept, so schedule returns at once and
        // the work cannot be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            // The login check runs on IO so it stays off the main thread. The value is then used
            // by every step below.
            val isLoggedIn = isLoggedIn(context)

            withContext(Dispatchers.Main) {
                HaasNetworkLogging.updateLoginState(context, isLoggedIn)

                startHaasSmartSensor(params.serviceKey)

                lastLocationJob.schedule(isLoggedIn, params)

                withoutPermissionJob.schedule()

                // Runs last, after the sensor has started and the other two facades have been
                // scheduled.
                multiAppJob.schedule(params, isLoginStateChanged)
            }
        }
    }

    /**
     * Reschedules only the multi-app jobs. It skips the login lookup, the sensor start and the
     * other facades.
     */
    internal fun scheduleInternal(params: HaasJobScheduler.LaunchOptions) {
        multiAppJob.scheduleInternal(params)
    }

}
