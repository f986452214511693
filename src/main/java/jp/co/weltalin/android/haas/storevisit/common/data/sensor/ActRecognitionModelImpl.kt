/*
 * Starts and stops activity-transition updates from Google Play services, which are delivered to
 * ActRecognitionIntentService through a PendingIntent. Registering and unregistering both build
 * that PendingIntent in the same way, so removal targets the same registration. Success and
 * failure of either call are only logged; nothing is retried.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.ActivityRecognition

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasO

internal class ActRecognitionModelImpl(
    private val context: Context
) : ActRecognitionModel {

    /**
     * On Android 8 and later, getForegroundService lets the system start the service from the
     * background, provided it then calls startForeground. Request code 3 and the same Intent must
     * stay identical in both paths so that removal matches registration. FLAG_UPDATE_CURRENT
     * reuses an existing matching PendingIntent.
     */
    private fun getPendingIntent(): PendingIntent {
        // ActRecognitionIntentServiceに渡すintentを生成
        val intent = Intent(context, ActRecognitionIntentService::class.java)

        // PendingIntentを生成して返す
        return if (hasO()) PendingIntent
            .getForegroundService(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        else PendingIntent
            .getService(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The requested transitions come from ActRecognitionIntentService.buildTransitionRequest. The
     * call is asynchronous, so this method returns before success or failure is known.
     */
    override fun registerReceiver() {
        // requestActivityTransitionUpdatesの登録を行う
        ActivityRecognition
            .getClient(context)
            .requestActivityTransitionUpdates(
                ActivityRecognitionIntentServiceRequest(),
                getPendingIntent()
            )
            .addOnSuccessListener {
                SdkLog.debug(TAG, "requestActivityTransitionUpdates success.")
            }
            .addOnFailureListener {
                SdkLog.debug(TAG, "requestActivityTransitionUpdates failure.")
            }
    }

    /**
     * Thin wrapper, so the request definition stays next to the service that handles its results.
     */
    private fun ActivityRecognitionIntentServiceRequest() =
        ActRecognitionIntentService.buildTransitionRequest()

    /**
     * Uses a freshly built but equal PendingIntent, which the system matches to the one given at
     * registration.
     */
    override fun unregisterReceiver() {
        // removeActivityTransitionUpdates
        ActivityRecognition
            .getClient(context)
            .removeActivityTransitionUpdates(getPendingIntent())
            .addOnSuccessListener {
                SdkLog.debug(TAG, "removeActivityTransitionUpdates success.")
            }
            .addOnFailureListener {
                SdkLog.debug(TAG, "removeActivityTransitionUpdates failure.")
            }
    }

    companion object {
        private const val TAG = "ActRecognitionModel"
    }
}
