/*
 * Binds to a remote service over Android Messenger IPC and turns its asynchronous replies into
 * suspending calls. As soon as it connects, it asks the service for the app status. Replies arrive
 * in ReplyHandler, which parses them and pushes the results into two conflated channels;
 * getAppStatus, startJob and stopJob each suspend on one of these channels. Requests sent before
 * onServiceConnected are silently dropped, and close() ends any pending waits by closing both
 * channels.
 */
package jp.co.weltalin.android.haas.data

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import java.lang.ref.WeakReference
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.util.getStringMap
import jp.co.weltalin.android.haas.util.putStringMap
import kotlinx.coroutines.channels.Channel

internal class ServiceConn: ServiceConnection {

    /**
     * Set by onServiceConnected and never cleared here, so packageName stays null until the first
     * connection.
     */
    private var componentName: ComponentName? = null
    /**
     * Null until connected; while it is null, sendMessage returns without sending anything.
     */
    private var messenger: Messenger? = null
    /**
     * Created on first send and then reused, so every request names the same reply target. The
     * handler holds this connection only weakly, so replies that arrive after it has been
     * collected are dropped.
     */
    private val replyTo = lazy { Messenger(ReplyHandler(WeakReference(this))) }
    /**
     * Conflated, so it keeps only the newest status: a reply that arrives before getAppStatus is
     * called is held, and a later reply replaces it.
     */
    private val channelForAppStatus = Channel<AppStatus?>(Channel.CONFLATED)
    /**
     * Both start and stop replies signal this one channel with Unit, so a waiting caller cannot
     * tell which reply released it.
     */
    private val channelForJob = Channel<Unit>(Channel.CONFLATED)

    val packageName: String? get() = componentName?.packageName

    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        SdkLog.debug(TAG, "onServiceConnected. ${className.packageName}")
        componentName = className
        messenger = Messenger(service)
        // Asks for the status straight away, so an answer can already be waiting in the channel
        // when getAppStatus is called.
        sendMessage(MSG_REQUEST_APP_STATUS)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        SdkLog.debug(TAG, "onServiceDisconnected. $name")
    }

    suspend fun getAppStatus(): AppStatus? {
        // Suspends until a status reply arrives, and throws once the channel is closed and empty.
        return channelForAppStatus.receive()
    }

    suspend fun startJob(option: HaasJobScheduler.LaunchOptions) {
        // These keys match the ones ReplyHandler reads back from status replies.
        val data = Bundle()
        data.putInt("haas_enabled", option.haasEnabled)
        data.putInt("sv_enabled", option.storeVisitEnabled)
        data.putInt("sensor_enabled", option.sensorDataRetrieveEnabled)
        data.putStringMap("sv_send_option", option.storeVisitSendOptions)
        sendMessage(MSG_LAUNCH_JOB, data)
        // Released by a start reply, a stop reply or an unrecognized reply code.
        channelForJob.receive()
    }

    suspend fun stopJob() {
        sendMessage(MSG_STOP_JOB)
        channelForJob.receive()
    }

    /**
     * After this, pending and later receives throw, and ReplyHandler's trySend calls simply fail.
     */
    fun close() {
        channelForAppStatus.close()
        channelForJob.close()
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates it. Because replyTo is
     * lazy, that is the thread that makes the first send.
     */
    class ReplyHandler(private val ref: WeakReference<ServiceConn>): Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_REPLY_APP_STATUS -> {
                    val b = msg.data
                    val info = AppStatus(
                        packageName = b.getString("package_name") ?: "",
                        sdkVersionCode = b.getLong("sdk_version_code"),
                        isLoggedIn = b.getBoolean("is_logged_in"),
                        locationPermissionGranted = b.getBoolean("location_permission_granted"),
                        coarseLocationPermissionGranted = b.getBoolean("coarse_location_permission_granted"),
                        fineLocationPermissionGranted = b.getBoolean("fine_location_permission_granted"),
                        backgroundLocationPermissionGranted = b.getBoolean("background_location_permission_granted"),
                        locationOptInNotGranted = b.getBoolean("location_optin_not granted"),
                        lastScheduledTime = b.getLong("last_scheduled_time"),
                        options = HaasJobScheduler.LaunchOptions().apply {
                            // Missing keys fall back to LaunchOptions.NG, and a missing
                            // send-option map falls back to an empty map.
                            haasEnabled = b.getInt("haas_enabled", HaasJobScheduler.LaunchOptions.NG)
                            storeVisitEnabled = b.getInt("sv_enabled", HaasJobScheduler.LaunchOptions.NG)
                            storeVisitSendOptions = b.getStringMap("sv_send_option", emptyMap())
                            sensorDataRetrieveEnabled = b.getInt("sensor_enabled", HaasJobScheduler.LaunchOptions.NG)
                        }
                    )
                    notifyMessageReceived(info)
                }
                MSG_REPLY_START_JOB,
                MSG_REPLY_STOP_JOB -> {
                    notifyMessageReceived()
                }
                else -> {
                    // An unrecognized code releases both kinds of waiter: getAppStatus gets null
                    // and a pending job call returns. If no one is waiting, the values stay in the
                    // channels and the next call returns at once.
                    notifyMessageReceived(null)
                    notifyMessageReceived()
                }
            }
        }

        private fun notifyMessageReceived(status: AppStatus?) {
            // Does nothing if the connection has been collected; trySend never suspends on a
            // conflated channel.
            ref.get()?.channelForAppStatus?.runCatching { trySend(status) }
        }

        private fun notifyMessageReceived() {
            ref.get()?.channelForJob?.runCatching { trySend(Unit) }
        }

    }

    /**
     * Every message carries replyTo so the service has somewhere to answer. Send failures, such as
     * a RemoteException, are logged rather than thrown.
     */
    private fun sendMessage(msg: Int, data: Bundle) {
        val messenger = messenger ?: return
        val msgToSend = Message.obtain(null, msg)
        try {
            msgToSend.replyTo = replyTo.value
            msgToSend.data = data
            messenger.send(msgToSend)
        } catch (e: Throwable) {
            SdkLog.warn(TAG, "schedule error.", e)
        }
    }

    private fun sendMessage(msg: Int) {
        sendMessage(msg, Bundle())
    }

    companion object {
        private const val TAG = "ServiceConn"

        // Message codes exchanged with the remote service
        private const val MSG_REQUEST_APP_STATUS = 1
        private const val MSG_LAUNCH_JOB = 2
        private const val MSG_STOP_JOB = 3
        private const val MSG_REPLY_APP_STATUS = 4
        private const val MSG_REPLY_START_JOB = 5
        private const val MSG_REPLY_STOP_JOB = 6
    }

}
