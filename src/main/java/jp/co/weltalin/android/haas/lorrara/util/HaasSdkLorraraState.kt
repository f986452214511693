package jp.co.weltalin.android.haas.lorrara.util

import java.util.Date
import jp.co.weltalin.android.haas.core.util.BaseHaasSdkState
import jp.co.weltalin.android.haas.core.util.BaseServiceType

/** Keeps the latest network-log send status and passes each change to the listener. */
interface HaasSdkLorraraState : BaseHaasSdkState {
    var lorraraStatus: LorraraSendStatusType?
    val listener: HaasSdkLorraraStateListener?

    fun changeStatus(type: LorraraSendStatusType) {
        lorraraStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }

    interface HaasSdkLorraraStateListener {
        fun onChanged(id: Int, service: BaseServiceType, status: LorraraSendStatusType, date: Date)
    }
}
