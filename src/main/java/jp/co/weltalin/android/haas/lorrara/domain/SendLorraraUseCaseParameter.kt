package jp.co.weltalin.android.haas.lorrara.domain

import android.content.Intent

/** The host app's service key and the measurement that the reachability SDK delivered (LorraraReceiver's intent). */
data class SendLorraraUseCaseParameter(val serviceKey: String, val intent: Intent)
