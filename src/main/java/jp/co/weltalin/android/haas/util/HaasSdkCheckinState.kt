/*
 * Holds the latest status of each check-in stage for one service run and reports changes to an
 * optional listener. Each changeStatus overload stores the new status in its own field and then
 * calls the matching listener overload with this state's id, the service and the current time.
 * sendPoint keeps no state and only forwards the saved time plus the current time to onSentPoint.
 * Assigning the sv status fields directly triggers no callback, and with a null listener the
 * fields still update.
 */
package jp.co.weltalin.android.haas.util

import java.util.Date
import java.util.Random

import jp.co.weltalin.android.haas.core.util.BaseServiceType
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType

class HaasSdkCheckinState(override val service: CheckinServiceType, override val listener: HaasSdkStateListener? = null)
    : HaasSdkSvState {
        /**
         * nextInt(8999) yields 0 to 8998, so the id falls in 1000 to 9998; it tags every callback,
         * and two instances can draw the same id.
         */
        override val stateId: Int = Random().nextInt(8999) + 1000

        var checkLocationOptInStatus: CheckLocationOptInStatusType? = null

        var forceStopStatus: ForceStopStatusType? = null

        override var svPolygonStatusType: SvPolygonStatusType? = null

        override var svSaveStatus: SvSaveStatusType? = null

        override var svSendStatus: SvSendStatusType? = null

        override var svSendSuccessAny: Boolean = false

        override var svSurroundingStatus: SvSurroundingStatusType? = null

        interface HaasSdkStateListener : HaasSdkSvState.HaasSdkSvStateListener {
            fun onChanged(id: Int, service: BaseServiceType, type: CheckLocationOptInStatusType, time: Date)
            fun onChanged(id: Int, service: BaseServiceType, type: ForceStopStatusType, time: Date)
        }

        fun changeStatus(type: CheckLocationOptInStatusType) {
            checkLocationOptInStatus = type
            listener?.onChanged(stateId, service, type, Date())
        }

        fun changeStatus(type: ForceStopStatusType) {
            forceStopStatus = type
            listener?.onChanged(stateId, service, type, Date())
        }

        override fun sendPoint(savedTime: Date)
        {
            listener?.onSentPoint(stateId, service, savedTime, Date())
        }
    }
