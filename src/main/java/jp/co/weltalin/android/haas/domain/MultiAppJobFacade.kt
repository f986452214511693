/*
 * Decides whether the periodic set-schedule job must be registered again and which feature jobs
 * run, by comparing launch options and current location permission levels with what preferences
 * stored last time. schedule is the entry point. It cancels everything below Android N. When
 * nothing changed it only adjusts launch triggers. Otherwise it cancels jobs, clears caches on a
 * login change, stores options, permission levels and the version literal, and registers the
 * set-schedule job. scheduleInternal registers the per-feature jobs, and launch triggers stand in
 * for the save jobs when background location is not granted.
 */
package jp.co.weltalin.android.haas.domain

import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types

import java.lang.reflect.ParameterizedType

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.LaunchTrigger
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.accessBackgroundLocation
import jp.co.weltalin.android.haas.core.util.accessCoarseLocation
import jp.co.weltalin.android.haas.core.util.accessFineLocation
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.core.util.isBackgroundLocationGranted
import jp.co.weltalin.android.haas.core.util.isCoarseLocationGranted
import jp.co.weltalin.android.haas.core.util.isFineLocationGranted
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.location.domain.ClearCacheUseCase
import jp.co.weltalin.android.haas.service.PredictPolygonJobService
import jp.co.weltalin.android.haas.service.SaveLocationJobService
import jp.co.weltalin.android.haas.service.SavePointJobService
import jp.co.weltalin.android.haas.service.SaveSensorEventJobService
import jp.co.weltalin.android.haas.service.SendLocationJobService
import jp.co.weltalin.android.haas.service.SendPointJobService
import jp.co.weltalin.android.haas.service.SetScheduleJobService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MultiAppJobFacade(context: Context, private val preferences: SdkPreferences) : JobFacade(context) {
    /**
     * The three clear-cache use cases are invoked together, and only when schedule sees a login
     * state change.
     */
    private val haasDeleteUseCase = ClearCacheUseCase(context.applicationContext)
    private val svDeleteUseCase = jp.co.weltalin.android.haas.storevisit.logging.domain.ClearCacheUseCase(context.applicationContext)
    private val svPolygonDeleteUseCase = jp.co.weltalin.android.haas.storevisit.polygon.domain.ClearCacheUseCase(context.applicationContext)

    companion object {
        // A Map<String, String> type, from which the Moshi adapter below is built to serialize
        // storeVisitSendOptions into job extras.
        private val objectType = Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            String::class.java
        )

        private val MAP_JSON_ADAPTER: JsonAdapter<Map<String, String>> by lazy {
            OBJECT_MAPPER.adapter(objectType as ParameterizedType)
        }
    }

    /**
     * Checks run in order and the first mismatch returns true. For example, a stored job version
     * other than "1.10.0" forces a reschedule whatever the options are. The result is false only
     * when the periodic job exists, every option and permission level equals its stored value, and
     * the login state is unchanged.
     */
    private fun needReschedule(params: HaasJobScheduler.LaunchOptions, isLoginStateChanged: Boolean): Boolean {
        return when {
            preferences.haasJobVersion != "1.10.0" -> true.also {
                SdkLog.debug(TAG, "update sdk version. ${preferences.haasJobVersion} to 1.10.0")
            }
            // A missing set-schedule job, for example one cancelled by an earlier pre-N pass,
            // always triggers a reschedule.
            isJobRunning(HaasJobScheduler.JOB_ID_SET_SCHEDULE).not() -> true
            params.storeVisitEnabled != preferences.isStoreVisitEnabled -> true
            params.haasEnabled != preferences.isHaasEnabled -> true
            params.storeVisitSendOptions != preferences.storeVisitSendOption -> true
            params.sensorDataRetrieveEnabled != preferences.isSensorEnabled -> true
            params.serviceKey != preferences.serviceKey -> true
            isLoginStateChanged -> true
            // Permission levels are the Int values read from the context now, compared with those
            // saved by the last full schedule.
            accessFineLocation != preferences.accessFineLocation -> true
            accessCoarseLocation != preferences.accessCoarseLocation -> true
            accessBackgroundLocation != preferences.accessBackgroundLocation -> true
            else -> false
        }
    }

    /**
     * schedule continues only when hasN() is true; its false branch logs that scheduling works
     * only from Android 7.0.
     */
    private fun needSchedule(): Boolean {
        return hasN()
    }

    /**
     * Requires background permission plus either coarse or fine permission; this decides between
     * periodic save jobs and launch triggers.
     */
    private fun backgroundLocationEnabled(): Boolean {
        return (context.isCoarseLocationGranted() || context.isFineLocationGranted()) && context.isBackgroundLocationGranted()
    }

    /**
     * Each trigger is started or stopped independently, so passing false for both stops both.
     */
    private fun toggleLaunchTrigger(haasEnabled: Boolean, svEnabled: Boolean) {
        if (haasEnabled) {
            LaunchTrigger.HaasLaunchTrigger.getInstance(context).start()
        } else {
            LaunchTrigger.HaasLaunchTrigger.getInstance(context).stop()
        }

        if (svEnabled) {
            LaunchTrigger.SVLaunchTrigger.getInstance(context).start()
        } else {
            LaunchTrigger.SVLaunchTrigger.getInstance(context).stop()
        }
    }

    /**
     * Cancels the six feature jobs and stops both triggers, but leaves JOB_ID_SET_SCHEDULE
     * registered; schedule cancels that one separately.
     */
    internal fun cancelInternal() {
        SdkLog.info(TAG, "cancelInternal")
        cancelJob(HaasJobScheduler.JOB_ID_SAVE_POINT)
        cancelJob(HaasJobScheduler.JOB_ID_SAVE_LOCATION)
        cancelJob(HaasJobScheduler.JOB_ID_SEND_POINT)
        cancelJob(HaasJobScheduler.JOB_ID_SEND_LOCATION)
        cancelJob(HaasJobScheduler.JOB_ID_SENSOR_EVENT_JOB)
        cancelJob(HaasJobScheduler.JOB_ID_PREDICT_POLYGON)

        toggleLaunchTrigger(haasEnabled = false, svEnabled = false)
    }

    /**
     * Each getter reads the context on every access, so saveLaunchOptions stores the levels
     * current at that moment.
     */
    internal val accessBackgroundLocation: Int
        get() = context.accessBackgroundLocation()

    internal val accessCoarseLocation: Int
        get() = context.accessCoarseLocation()

    internal val accessFineLocation: Int
        get() = context.accessFineLocation()

    /**
     * JobScheduler replaces any job already registered under the same ID, so calling this again
     * does not add a second periodic job.
     */
    internal fun rescheduleJob() {
        SdkLog.debug(TAG, "reschedule Job.")
        val builder = JobInfo.Builder(
            HaasJobScheduler.JOB_ID_SET_SCHEDULE,
            ComponentName(context, SetScheduleJobService::class.java)
        )

        builder.setPeriodic(HaasJobScheduler.RESCHEDULE_INTERVAL)
        // Persisted so the periodic job remains registered across device reboots.
        builder.setPersisted(true)
        builder.setRequiresCharging(false)
        builder.setRequiresDeviceIdle(false)
        getJobScheduler().schedule(builder.build())
    }

    internal suspend fun schedule(params: HaasJobScheduler.LaunchOptions, isLoginStateChanged: Boolean) {
        when {
            needSchedule().not() -> {
                SdkLog.debug(TAG, "scheduler only works above Android7.0 .")
                cancelInternal()
                cancelJob(HaasJobScheduler.JOB_ID_SET_SCHEDULE)
            }
            needReschedule(params, isLoginStateChanged).not() -> {
                SdkLog.info(TAG, "schedule skipped.")
                // A trigger runs only when background location is missing while its send job is
                // still registered: the HaaS trigger follows the send-location job and the
                // store-visit trigger follows the send-point job.
                toggleLaunchTrigger(
                    backgroundLocationEnabled().not() && isJobRunning(HaasJobScheduler.JOB_ID_SEND_LOCATION),
                    backgroundLocationEnabled().not() && isJobRunning(HaasJobScheduler.JOB_ID_SEND_POINT)
                )
            }
            else -> {
                cancelInternal()
                cancelJob(HaasJobScheduler.JOB_ID_SET_SCHEDULE)
                SdkLog.info(TAG, "schedule")

                if (isLoginStateChanged) {
                    // Cache clearing runs on the IO dispatcher, and each use case receives this
                    // coroutine scope and Unit.
                    withContext(Dispatchers.IO) {
                        haasDeleteUseCase.invoke(this, Unit)
                        svDeleteUseCase.invoke(this, Unit)
                        svPolygonDeleteUseCase.invoke(this, Unit)
                    }
                }

                // These stored values become the baseline that needReschedule compares against on
                // the next call.
                preferences.saveLaunchOptions(
                    params,
                    accessFineLocation,
                    accessCoarseLocation,
                    accessBackgroundLocation
                )
                if (isLoginStateChanged) {
                    // Opt-in state is reset only when the login state changed.
                    preferences.resetOptIn()
                }
                // Stamping the literal stops the first branch of needReschedule from firing on
                // later calls.
                preferences.haasJobVersion = "1.10.0"
                rescheduleJob()

                toggleLaunchTrigger(
                    backgroundLocationEnabled().not() && isJobRunning(HaasJobScheduler.JOB_ID_SEND_LOCATION),
                    backgroundLocationEnabled().not() && isJobRunning(HaasJobScheduler.JOB_ID_SEND_POINT)
                )
            }
        }
    }

    /**
     * Starts from a cancelled state. The save jobs need background location, while the send and
     * sensor jobs are registered whenever their option is ENABLED.
     */
    internal fun scheduleInternal(params: HaasJobScheduler.LaunchOptions) {
        cancelInternal()
        SdkLog.info(TAG, "scheduleInternal")
        if (backgroundLocationEnabled()) {
            if (params.storeVisitEnabled == HaasJobScheduler.LaunchOptions.ENABLED) {
                scheduleJob(
                    HaasJobScheduler.JOB_ID_SAVE_POINT,
                    SavePointJobService::class.java,
                    HaasJobScheduler.SAVE_POINT_JOB_INTERVAL
                )
                scheduleJob(
                    HaasJobScheduler.JOB_ID_PREDICT_POLYGON,
                    PredictPolygonJobService::class.java,
                    HaasJobScheduler.PREDICT_POLYGON_JOB_INTERVAL
                )
            }
            if (params.haasEnabled == HaasJobScheduler.LaunchOptions.ENABLED) {
                scheduleJob(
                    HaasJobScheduler.JOB_ID_SAVE_LOCATION,
                    SaveLocationJobService::class.java,
                    HaasJobScheduler.SAVE_LOCATION_JOB_INTERVAL
                )
            }
        }

        // Without background location, the triggers replace the save jobs. For example,
        // haasEnabled ENABLED with no background permission starts HaasLaunchTrigger and registers
        // no save-location job.
        toggleLaunchTrigger(
            backgroundLocationEnabled().not() && params.haasEnabled == HaasJobScheduler.LaunchOptions.ENABLED,
            backgroundLocationEnabled().not() && params.storeVisitEnabled == HaasJobScheduler.LaunchOptions.ENABLED
        )

        if (params.storeVisitEnabled == HaasJobScheduler.LaunchOptions.ENABLED) {
            scheduleJob(
                HaasJobScheduler.JOB_ID_SEND_POINT,
                SendPointJobService::class.java,
                HaasJobScheduler.SEND_POINT_JOB_INTERVAL
            ) {
                // PersistableBundle holds only simple types, so the send-option map travels as a
                // JSON string under the key "option".
                setExtras(PersistableBundle().apply {
                    putString("option", MAP_JSON_ADAPTER.toJson(params.storeVisitSendOptions))
                })
            }
        }

        if (params.haasEnabled == HaasJobScheduler.LaunchOptions.ENABLED) {
            scheduleJob(
                HaasJobScheduler.JOB_ID_SEND_LOCATION,
                SendLocationJobService::class.java,
                HaasJobScheduler.SEND_LOCATION_JOB_INTERVAL
            )
        }

        // The sensor job depends only on its option and not on any location permission.
        if (params.sensorDataRetrieveEnabled == HaasJobScheduler.LaunchOptions.ENABLED) {
            scheduleJob(
                HaasJobScheduler.JOB_ID_SENSOR_EVENT_JOB,
                SaveSensorEventJobService::class.java,
                HaasJobScheduler.SENSOR_EVENT_JOB_INTERVAL
            )
        }
    }
}
