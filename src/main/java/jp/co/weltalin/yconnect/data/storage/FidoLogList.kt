package jp.co.weltalin.yconnect.data.storage

import com.google.gson.Gson

/**
 * The FIDO use log of each signed-in account, by account key. Stored as JSON.
 */
class FidoLogList : HashMap<String, FidoLogList.FidoLog>() {

    /**
     * One account's FIDO log: when the last failure was, from when the next promotion may show,
     * and when FIDO was last used (milliseconds).
     */
    data class FidoLog(
        var lastFailureTime: Long,
        var promotionDelay: Long,
        var lastUsedTime: Long = 0L,
    )

    override fun toString(): String = Gson().toJson(this)
}
