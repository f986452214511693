/*
 * Persists SDK settings and state in a private SharedPreferences file named haas-sdk. Most values
 * are exposed as Kotlin properties delegated to typed preference helpers, keyed by the companion's
 * constants. Launch options and location permission values have private setters, so within this
 * class saveLaunchOptions is their only writer. Opt-in state is stored as an enum name, and each
 * write also records its update time. The force-stop API response is kept as a JSON string
 * converted through a shared Moshi adapter.
 */
package jp.co.weltalin.android.haas.data

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.JsonAdapter

import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.data.BasePreferences
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.model.OptInState

internal class SdkPreferences(context: Context) : BasePreferences() {

    /**
     * Opened once per instance; every delegate below reads and writes this same file, so each
     * companion key constant must stay distinct.
     */
    private val preference: SharedPreferences =
        context.getSharedPreferences(
            "haas-sdk",
            Context.MODE_PRIVATE
        )

    fun getPreference(): SharedPreferences {
        return preference
    }

    var haasJobVersion: String? by StringPrefs(getPreference(), HAAS_JOB_VERSION, null)
    /**
     * Held as a string rather than the enum, with isOptInEnabled and setOptInEnabled doing the
     * conversion; it defaults to the EXPIRED name and is given TIMEOUT_OPT_IN as its time limit.
     */
    private var _isOptInEnabled: String? by TimedStringPrefs(
        getPreference(),
        OPT_IN_ENABLED,
        OptInState.EXPIRED.name,
        TIMEOUT_OPT_IN
    )
    var updateTimeOfOptInEnabled: Long by LongPrefs(getPreference(), OPT_IN_ENABLED_UPDATE_TIME, 0L)
    var optInLatestRetryTimes: Int by IntPrefs(getPreference(), OPT_IN_LATEST_RETRY_TIMES, 0)
    var optInLatestRetryInterval: Long by LongPrefs(getPreference(), OPT_IN_LATEST_RETRY_INTERVAL, 10L)
    private var _forceStopJson: String? by StringPrefs(getPreference(), FORCE_STOP_JSON, null)
    var lastForceStopCheckedTime: Long by LongPrefs(getPreference(), LAST_FORCE_STOP_CHECKED_TIME, 0L)
    var forceStopLastModifiedHeader: String? by StringPrefs(getPreference(), FORCE_STOP_LAST_MODIFIED_HEADER, null)

    var isHaasEnabled: Int by IntPrefs(getPreference(), HAAS_ENABLED, 3)
        private set
    var isStoreVisitEnabled: Int by IntPrefs(getPreference(), SV_ENABLED, 3)
        private set
    var storeVisitSendOption: Map<String, String> by StringMapPrefs(getPreference(), SV_SEND_OPTION, emptyMap())
        private set
    var isSensorEnabled: Int by IntPrefs(getPreference(), SENSOR_ENABLED, 3)
        private set
    var accessFineLocation: Int by IntPrefs(getPreference(), ACCESS_FINE_LOCATION, -1)
        private set
    var accessCoarseLocation: Int by IntPrefs(getPreference(), ACCESS_COARSE_LOCATION, -1)
        private set
    var accessBackgroundLocation: Int by IntPrefs(getPreference(), ACCESS_BACKGROUND_LOCATION, -1)
        private set
    var lastScheduledTime: Long by LongPrefs(getPreference(), LAST_SCHEDULED_TIME, 0L)
        private set
    var serviceKey: String? by StringPrefs(getPreference(), SERVICE_KEY, null)
        private set

    /**
     * Stores the launch options and the three location permission values together, then stamps the
     * save time.
     */
    fun saveLaunchOptions(
        params: HaasJobScheduler.LaunchOptions,
        fineLocation: Int,
        coarseLocation: Int,
        backgroundLocation: Int
    ) {
        isHaasEnabled = params.haasEnabled
        isStoreVisitEnabled = params.storeVisitEnabled
        storeVisitSendOption = params.storeVisitSendOptions
        isSensorEnabled = params.sensorDataRetrieveEnabled
        serviceKey = params.serviceKey
        accessFineLocation = fineLocation
        accessCoarseLocation = coarseLocation
        accessBackgroundLocation = backgroundLocation
        // Records when these options were saved, in milliseconds since the epoch.
        lastScheduledTime = System.currentTimeMillis()
    }

    /**
     * Parses the stored JSON; runCatching turns any parse exception into null, including the one
     * Moshi raises when nothing is stored and the empty string is parsed.
     */
    fun getForceStopJson(): ForceStopApiResponse? {
        return runCatching {
            FORCE_STOP_JSON_ADAPTER.fromJson(_forceStopJson ?: "")
        }.getOrNull()
    }

    fun setForceStopJson(value: ForceStopApiResponse?) {
        _forceStopJson = FORCE_STOP_JSON_ADAPTER.toJson(value)
    }

    /**
     * A missing stored value reads as EXPIRED; any stored text must exactly match an OptInState
     * name for valueOf to accept it.
     */
    fun isOptInEnabled(): OptInState {
        return _isOptInEnabled?.let { OptInState.valueOf(it) } ?: OptInState.EXPIRED
    }

    /**
     * Every write also stamps the current wall-clock time in milliseconds, so callers need not set
     * updateTimeOfOptInEnabled themselves.
     */
    fun setOptInEnabled(value: OptInState) {
        _isOptInEnabled = value.name
        updateTimeOfOptInEnabled = System.currentTimeMillis()
    }

    fun resetOptIn() {
        // This call writes the update time first, so the key removal below must follow it; in the
        // other order the timestamp just written would survive the reset. The retry count and
        // interval keys are dropped in the same batched apply.
        setOptInEnabled(OptInState.EXPIRED)
        getPreference().edit()
            .remove(OPT_IN_ENABLED_UPDATE_TIME)
            .remove(OPT_IN_LATEST_RETRY_TIMES)
            .remove(OPT_IN_LATEST_RETRY_INTERVAL)
            .apply()
    }

    companion object {
        private const val LAST_FORCE_STOP_CHECKED_TIME = "last_force_stop_checked_time"
        private const val HAAS_JOB_VERSION = "haas_job_version"
        private const val OPT_IN_ENABLED = "opt_in_enabled"
        private const val OPT_IN_ENABLED_UPDATE_TIME = "opt_in_enabled_update_time"
        private const val OPT_IN_LATEST_RETRY_TIMES = "opt_in_latest_retry_times"
        private const val OPT_IN_LATEST_RETRY_INTERVAL = "opt_in_latest_retry_interval"
        private const val FORCE_STOP_JSON = "force_stop_json"
        private const val FORCE_STOP_LAST_MODIFIED_HEADER = "force_stop_last_modified_header"
        /**
         * Twenty-four hours in milliseconds, 24 × 3,600,000 = 86,400,000, handed to the opt-in
         * delegate.
         */
        private val TIMEOUT_OPT_IN = TimeUnit.HOURS.toMillis(24)
        private const val HAAS_ENABLED = "haas_enabled"
        private const val SV_ENABLED = "sv_enabled"
        private const val SV_SEND_OPTION = "sv_send_option"
        private const val SENSOR_ENABLED = "sensor_enabled"
        private const val ACCESS_FINE_LOCATION = "access_fine_location"
        private const val ACCESS_COARSE_LOCATION = "access_coarse_location"
        private const val ACCESS_BACKGROUND_LOCATION = "access_background_location"
        private const val LAST_SCHEDULED_TIME = "last_scheduled_time"
        private const val SERVICE_KEY = "service_key"

        /**
         * Built lazily on the first force-stop read or write, and shared by all instances through
         * the companion.
         */
        private val FORCE_STOP_JSON_ADAPTER: JsonAdapter<ForceStopApiResponse> by lazy {
            OBJECT_MAPPER.adapter(ForceStopApiResponse::class.java)
        }
    }
}
