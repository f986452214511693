/*
 * Status contract in which each changeStatus overload stores the new status and then notifies the
 * optional listener with the inherited stateId and service plus the current time. Send status also
 * tracks whether any event was sent, so a finished run with no sends is reported a second way.
 * sendPoint forwards a point's save time together with the send time. With no listener set,
 * statuses are still stored but nothing is reported.
 */
package jp.co.weltalin.android.haas.storevisit.common.util

import java.util.Date

import jp.co.weltalin.android.haas.core.util.BaseHaasSdkState
import jp.co.weltalin.android.haas.core.util.BaseServiceType

interface HaasSdkSvState : BaseHaasSdkState {
    val listener: HaasSdkSvStateListener?
    var svSaveStatus: SvSaveStatusType?
    var svSurroundingStatus: SvSurroundingStatusType?
    var svPolygonStatusType: SvPolygonStatusType?
    var svSendStatus: SvSendStatusType?
    var svSendSuccessAny: Boolean

    fun changeStatus(type: SvSaveStatusType) {
        svSaveStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvSurroundingStatusType) {
        svSurroundingStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvPolygonStatusType) {
        svPolygonStatusType = type
        listener?.onChanged(stateId, service, type, Date())
    }

    fun changeStatus(type: SvSendStatusType) {
        svSendStatus = type
        // svSendSuccessAny only becomes true here and is never cleared in this interface, so it
        // stays set once any EventSent arrives.
        if (type == SvSendStatusType.EventSent) svSendSuccessAny = true
        // DataNoGroup is reported before EventFinished itself, while svSendStatus keeps
        // EventFinished rather than DataNoGroup.
        if (type == SvSendStatusType.EventFinished && !svSendSuccessAny) {
            listener?.onChanged(stateId, service, SvSendStatusType.DataNoGroup, Date())
        }
        listener?.onChanged(stateId, service, type, Date())
    }

    fun sendPoint(savedTime: Date) {
        listener?.onSentPoint(stateId, service, savedTime, Date())
    }


    /**
     * One onChanged overload per status type, chosen by the argument's enum type, plus onSentPoint
     * for sent points.
     */
    interface HaasSdkSvStateListener {
        fun onChanged(stateId: Int, service: BaseServiceType, type: SvSaveStatusType, time: Date)
        fun onChanged(
            stateId: Int,
            service: BaseServiceType,
            type: SvSurroundingStatusType,
            time: Date
        )

        fun onChanged(stateId: Int, service: BaseServiceType, type: SvPolygonStatusType, time: Date)
        fun onChanged(stateId: Int, service: BaseServiceType, type: SvSendStatusType, time: Date)
        fun onSentPoint(stateId: Int, service: BaseServiceType, savedTime: Date, sentTime: Date)
    }
}
