/*
 * Exposes a bound service that other apps talk to through Messenger. onBind starts a dedicated
 * HandlerThread and wraps an IncomingHandler on its looper in a Messenger, and onUnbind quits that
 * thread. Each incoming message is first checked against the sender's uid, and a rejected sender
 * gets MSG_SIGNATURE_ERROR. An accepted message either reports settings and permission state,
 * schedules jobs from the options it carries, or cancels them. Each of these answers through the
 * request's replyTo with its own reply code.
 */
package jp.co.weltalin.android.haas.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.isBackgroundLocationGranted
import jp.co.weltalin.android.haas.core.util.isCoarseLocationGranted
import jp.co.weltalin.android.haas.core.util.isFineLocationGranted
import jp.co.weltalin.android.haas.core.util.isYahooAppForUid
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.model.OptInState
import jp.co.weltalin.android.haas.util.getStringMap
import jp.co.weltalin.android.haas.util.isLoggedIn
import jp.co.weltalin.android.haas.util.isRefreshTokenExpired
import jp.co.weltalin.android.haas.util.putStringMap

/**
 * 他アプリからメッセージを受け取るためのサービス
 */
internal class MessengerService : Service() {

    /**
     * Both fields are set in onBind, and onUnbind relies on onBind having run first.
     */
    private lateinit var messenger: Messenger
    private lateinit var handlerThread: HandlerThread

    override fun onBind(intent: Intent?): IBinder {
        // Every bind creates a new thread, so messages are handled one at a time off the main
        // thread.
        handlerThread = HandlerThread("MessengerHandler")
        handlerThread.start()
        val looper = handlerThread.looper
        val handler = IncomingHandler(this, looper)
        messenger = Messenger(handler)
        return messenger.binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Quitting the looper discards any messages still queued, and those callers get no reply.
        handlerThread.quit()
        return super.onUnbind(intent)
    }

    class IncomingHandler(context: Context, looper: Looper) : Handler(looper) {
        /**
         * Keeps the application context rather than the service itself.
         */
        private val applicationContext = context.applicationContext

        override fun handleMessage(msg: Message) {
            // sendingUid is the uid of the calling process. It is checked before any request data
            // is read or any action is taken.
            if (!applicationContext.isYahooAppForUid(msg.sendingUid)) {
                SdkLog.info(TAG, "handleMessage error.")

                val newMsg = Message.obtain(null, MSG_SIGNATURE_ERROR)
                sendReplyMessage(msg, newMsg)
                return
            }
            val preferences = SdkPreferences(applicationContext)

            when (msg.what) {
                MSG_GET_SETTING -> {
                    // Reported as logged in only when a login exists and its refresh token has not
                    // expired.
                    val isLoggedIn = applicationContext.isLoggedIn() &&
                            !applicationContext.isRefreshTokenExpired()

                    val isCoarseLocationGranted = applicationContext.isCoarseLocationGranted()
                    val isFineLocationGranted = applicationContext.isFineLocationGranted()
                    // Either coarse or fine permission counts as location permission being
                    // granted.
                    val isLocationPermissionGranted = isCoarseLocationGranted || isFineLocationGranted
                    val isBackgroundLocationPermissionGranted =
                        applicationContext.isBackgroundLocationGranted()

                    val newMsg = Message.obtain(null, MSG_SETTING_GOT)
                    newMsg.data = Bundle().apply {
                        putString(EXTRA_PACKAGE_NAME, applicationContext.packageName)
                        putLong(EXTRA_SDK_VERSION_CODE, 2L)
                        putBoolean(EXTRA_IS_LOGGED_IN, isLoggedIn)
                        putBoolean(EXTRA_COARSE_LOCATION_PERMISSION_GRANTED, isCoarseLocationGranted)
                        putBoolean(EXTRA_FINE_LOCATION_PERMISSION_GRANTED, isFineLocationGranted)
                        putBoolean(EXTRA_LOCATION_PERMISSION_GRANTED, isLocationPermissionGranted)
                        putBoolean(EXTRA_BACKGROUND_LOCATION_PERMISSION_GRANTED, isBackgroundLocationPermissionGranted)
                        // true only when the opt-in state is exactly DISABLED; every other state
                        // reports false.
                        putBoolean(EXTRA_LOCATION_OPTIN_NOT_GRANTED, preferences.isOptInEnabled() == OptInState.DISABLED)
                        // The stored int flags are sent as they are, without conversion.
                        putInt(EXTRA_HAAS_ENABLED, preferences.isHaasEnabled)
                        putInt(EXTRA_SV_ENABLED, preferences.isStoreVisitEnabled)
                        putInt(EXTRA_SENSOR_ENABLED, preferences.isSensorEnabled)
                        putStringMap(EXTRA_SV_SEND_OPTION, preferences.storeVisitSendOption)
                        putLong(EXTRA_LAST_SCHEDULED_TIME, preferences.lastScheduledTime)
                    }

                    sendReplyMessage(msg, newMsg)
                }
                MSG_START_JOB -> {
                    val extra = msg.data ?: return
                    // getInt yields 0 for a key the caller left out, and a missing send-option map
                    // becomes an empty map.
                    val options = HaasJobScheduler.LaunchOptions().apply {
                        // プロトコル
                        haasEnabled = extra.getInt(EXTRA_HAAS_ENABLED)
                        // プロトコル
                        storeVisitEnabled = extra.getInt(EXTRA_SV_ENABLED)
                        // プロトコル
                        storeVisitSendOptions = extra.getStringMap(EXTRA_SV_SEND_OPTION, emptyMap())
                        // プロトコル
                        sensorDataRetrieveEnabled = extra.getInt(EXTRA_SENSOR_ENABLED)
                    }

                    // The schedule call runs before the reply is built, so MSG_JOB_STARTED follows
                    // the scheduling call.
                    HaasJobScheduler
                        .getInstance(applicationContext)
                        .scheduleInternal(options)

                    val newMsg = Message.obtain(null, MSG_JOB_STARTED)
                    sendReplyMessage(msg, newMsg)
                }
                MSG_STOP_JOB -> {
                    // Cancels through the same singleton that MSG_START_JOB schedules on.
                    HaasJobScheduler
                        .getInstance(applicationContext)
                        .cancelInternal()

                    val newMsg = Message.obtain(null, MSG_JOB_STOPPED)
                    sendReplyMessage(msg, newMsg)
                }
                else -> super.handleMessage(msg)
            }
        }

        /**
         * A request without replyTo is handled but gets no reply.
         */
        private fun sendReplyMessage(request: Message, reply: Message) {
            try {
                request.replyTo?.send(reply)
            } catch (e: DeadObjectException) {
                SdkLog.debug(TAG, e.toString())
            } catch (e: RemoteException) {
                SdkLog.warn(TAG, "schedule error.", e)
            }
        }
    }

    companion object {
        private const val TAG = "MessengerService"

        // Message what
        const val MSG_GET_SETTING = 1
        /**
         * Requests and replies pair up: 1 answers with 4, 2 with 5, and 3 with 6. Callers depend
         * on these numbers, so they must stay as they are.
         */
        const val MSG_START_JOB = 2
        const val MSG_STOP_JOB = 3
        const val MSG_SETTING_GOT = 4
        const val MSG_JOB_STARTED = 5
        const val MSG_JOB_STOPPED = 6
        const val MSG_SIGNATURE_ERROR = 99

        // Message data
        const val EXTRA_PACKAGE_NAME = "package_name"
        /**
         * These keys are shared with the calling apps. The enabled-flag and send-option keys also
         * name the input that MSG_START_JOB reads, so a renamed key breaks both directions.
         */
        const val EXTRA_SDK_VERSION_CODE = "sdk_version_code"
        const val EXTRA_IS_LOGGED_IN = "is_logged_in"
        const val EXTRA_COARSE_LOCATION_PERMISSION_GRANTED = "coarse_location_permission_granted"
        const val EXTRA_FINE_LOCATION_PERMISSION_GRANTED = "fine_location_permission_granted"
        const val EXTRA_LOCATION_PERMISSION_GRANTED = "location_permission_granted"
        const val EXTRA_BACKGROUND_LOCATION_PERMISSION_GRANTED = "background_location_permission_granted"
        const val EXTRA_LOCATION_OPTIN_NOT_GRANTED = "location_optin_not granted"
        const val EXTRA_HAAS_ENABLED = "haas_enabled"
        const val EXTRA_SV_ENABLED = "sv_enabled"
        const val EXTRA_SENSOR_ENABLED = "sensor_enabled"
        const val EXTRA_SV_SEND_OPTION = "sv_send_option"
        const val EXTRA_LAST_SCHEDULED_TIME = "last_scheduled_time"
    }
}
