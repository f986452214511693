package log

import android.content.Context
import model.LabeledRecord
import userinfo.UserInfoStore

/**
 * Shares the sign-in record (shared ID tokens, snonce and the FIDO log) with the store the next
 * sign-in reads, then calls back.
 */
class LogSender(private val context: Context) {
    fun send(record: LabeledRecord, onSent: () -> Unit) {
        UserInfoStore(context).save(record) { onSent() }
    }
}
