/*
 * Receives activity-transition results from Google Play services in a background intent service
 * and passes each transition event to a repository for storage. onCreate builds the repository
 * before any intent is handled, because the save step relies on it being initialized. For each
 * intent, the service first promotes itself to the foreground with a low-importance notification.
 * It returns early if the intent holds no transition result; otherwise it stores every event in
 * delivery order and then removes the notification. The companion's request builder defines which
 * transitions are asked for, and ActRecognitionModelImpl uses it when registering for updates.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.annotation.TargetApi
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasO
import jp.co.weltalin.android.haas.storevisit.R
import jp.co.weltalin.android.haas.storevisit.logging.data.repository.ActRecognitionRepository

internal class ActRecognitionIntentService : IntentService("ActRecognitionIntentService") {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException, so
     * saving depends on onCreate having run first.
     */
    private lateinit var repository: ActRecognitionRepository

    override fun onCreate() {
        SdkLog.debug(TAG, "onCreate.")
        super.onCreate()
        repository = ActRecognitionRepository(this)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy.")
        super.onDestroy()
    }

    /**
     * On Android 8 and later, the notification must belong to a channel, so the "StoreVisit"
     * channel is created here, with low importance and no lights or vibration. Creating a channel
     * whose id already exists does not add a second one, so this is safe to repeat on every
     * intent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun getNotification(): Notification {
        // for Android 8 or later
        if (hasO()) {
            // Create NotificationChannel
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel("StoreVisit", "WiFiデータの取得", NotificationManager.IMPORTANCE_LOW)
            channel.enableLights(false)
            channel.enableVibration(false)
            manager.createNotificationChannel(channel)
        }
        // create notification
        val builder = NotificationCompat.Builder(this, "StoreVisit")
        builder.setSmallIcon(R.drawable.ic_baseline_store)
        builder.setContentTitle("WiFiデータの取得")
        builder.setContentText("データ取得中...")
        builder.setAutoCancel(true)
        return builder.build()
    }

    public override fun onHandleIntent(intent: Intent?) {
        // On Android 8 and later, the model starts this service through a foreground-service
        // PendingIntent, so it must call startForeground promptly. The notification id is 10.
        startForeground(10, getNotification())

        SdkLog.debug(TAG, "onHandleIntent. ${ActivityTransitionResult.hasResult(intent)}")
        // An intent without an activity-transition result ends handling here, and nothing is
        // stored.
        if (ActivityTransitionResult.hasResult(intent).not()) return

        // If the intent or the extracted result is null, the null-safe chain leaves events as
        // null, and the loop below is skipped.
        val result = intent?.let { ActivityTransitionResult.extractResult(it) }
        val events = result?.transitionEvents
        // Events are saved one by one in the order the result lists them.
        events?.forEach { event ->
            SdkLog.debug(TAG, "transitionEvents. ${event.activityType}, ${event.transitionType}, ${System.currentTimeMillis()}")
            // データを保存する
            saveActivityTransition(event)
        }

        // 不要になったnotificationを削除する
        stopForeground(true)
    }

    /**
     * Only delegates to the repository, which was created in onCreate.
     */
    private fun saveActivityTransition(event: ActivityTransitionEvent) {
        repository.addData(event)
    }

    companion object {
        private const val TAG = "ActRecognitionIntentService"

        /**
         * Builds seven transitions: ENTER for in-vehicle, bicycle, running, walking, still and
         * on-foot, plus EXIT for still. Still is therefore watched both when it starts and when it
         * ends.
         */
        fun buildTransitionRequest(): ActivityTransitionRequest {
            val transitions = mutableListOf<ActivityTransition>()
            transitions += ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
            transitions += ActivityTransition.Builder().setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
            transitions += ActivityTransition.Builder().setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
            transitions += ActivityTransition.Builder().setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
            transitions += ActivityTransition.Builder().setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
            transitions += ActivityTransition.Builder().setActivityType(DetectedActivity.ON_FOOT)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
            transitions += ActivityTransition.Builder().setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build()
            return ActivityTransitionRequest(transitions)
        }
    }
}
