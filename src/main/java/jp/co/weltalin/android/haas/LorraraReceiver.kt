/*
 * Forwards each received broadcast that carries extras to LorraraSendJobIntentService as enqueued
 * work.
 */
package jp.co.weltalin.android.haas

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.service.LorraraSendJobIntentService

/**
 * 受け取ったイベントをAgoopSendJobIntentServiceに渡すBroadcastReceiverです。
 */
internal class LorraraReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SdkLog.debug(TAG, "onReceive")
        // An intent without extras is dropped, so no work is enqueued.
        intent.extras ?: return
        LorraraSendJobIntentService.enqueueWork(context, intent)
    }

    companion object {
        private const val TAG = "LorraraReceiver"
    }
}
