/*
 * Tracks status for a service that spans the haas location, store-visit and lorrara features by
 * implementing all three state interfaces in one object. Only the opt-in and force-stop statuses
 * have setters here; each one updates its field first and then calls the matching listener
 * overload with the state id, the service and the time of the call. The other override fields are
 * plain properties, so assigning them sends no notification from this class. The listener must be
 * passed explicitly, because it has no default value.
 */
package jp.co.weltalin.android.haas.util

import java.util.Date
import java.util.Random

import jp.co.weltalin.android.haas.lorrara.util.LorraraSendStatusType
import jp.co.weltalin.android.haas.lorrara.util.HaasSdkLorraraState
import jp.co.weltalin.android.haas.core.util.BaseServiceType
import jp.co.weltalin.android.haas.location.util.HaasLastLocationStatusType
import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSecureSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventStatusType
import jp.co.weltalin.android.haas.location.util.HaasSurroundingStatusType
import jp.co.weltalin.android.haas.location.util.HaasUserBasicInfoStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType

class HaasSdkState(override val service: ServiceType, override val listener: HaasSdkStateListener?)
    : HaasSdkSvState, HaasSdkHaasState, HaasSdkLorraraState {
        /**
         * Same scheme as in HaasSdkCheckinState: a random id from 1000 to 9998, so it is not
         * unique.
         */
        override val stateId: Int = Random().nextInt(8999) + 1000

        override var lorraraStatus: LorraraSendStatusType? = null
        /**
         * Stays null until changeStatus or another caller assigns it, so null means no opt-in
         * status has been recorded yet.
         */
        var checkLocationOptInStatus: CheckLocationOptInStatusType? = null
        var forceStopStatus: ForceStopStatusType? = null

        override var haasLastLocationStatus: HaasLastLocationStatusType? = null

        override var haasSaveStatus: HaasSaveStatusType? = null

        override var haasSecureSendStatus: HaasSecureSendStatusType? = null

        override var haasSendStatus: HaasSendStatusType? = null

        override var haasSensorEventSaveStatus: HaasSensorEventSaveStatusType? = null

        override var haasSensorEventStatus: HaasSensorEventStatusType? = null

        override var haasSurroundingStatus: HaasSurroundingStatusType? = null
        override var haasUserBasicInfoStatus: HaasUserBasicInfoStatusType? = null

        override var svPolygonStatusType: SvPolygonStatusType? = null

        override var svSaveStatus: SvSaveStatusType? = null

        override var svSendStatus: SvSendStatusType? = null

        override var svSendSuccessAny: Boolean = false

        override var svSurroundingStatus: SvSurroundingStatusType? = null

        /**
         * Merges the three feature listeners and adds the two onChanged overloads used by
         * changeStatus; Kotlin chooses between them by the enum type of the argument.
         */
        interface HaasSdkStateListener : HaasSdkSvState.HaasSdkSvStateListener,
            HaasSdkHaasState.HaasSdkHaasStateListener, HaasSdkLorraraState.HaasSdkLorraraStateListener {
            fun onChanged(id: Int, service: BaseServiceType, type: CheckLocationOptInStatusType, time: Date)
            fun onChanged(id: Int, service: BaseServiceType, type: ForceStopStatusType, time: Date)
        }

        fun changeStatus(type: CheckLocationOptInStatusType) {
            checkLocationOptInStatus = type
            listener?.onChanged(stateId, service, type, Date())
        }

        /**
         * Holds only the latest value, so a second force-stop status replaces the first, and the
         * listener still hears each change.
         */
        fun changeStatus(type: ForceStopStatusType) {
            forceStopStatus = type
            listener?.onChanged(stateId, service, type, Date())
        }
    }
