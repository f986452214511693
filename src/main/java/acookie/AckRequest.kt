package acookie

import android.content.Context

/**
 * Sends one A-cookie request and reports its outcome to the listener.
 */
interface AckRequest {
    fun request(
        context: Context,
        acookie: String?,
        preAckId: String?,
        gaid: String,
        optOut: Boolean,
        accessToken: String?,
        device: Int,
        priority: Int,
        test: Boolean,
        absentAckId: Boolean,
        listener: ACookieCallback
    )
}
