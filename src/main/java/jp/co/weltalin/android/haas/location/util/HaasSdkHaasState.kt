/*
 * Tracks the latest status of each location-related operation for an SDK state object and forwards
 * every change to an optional listener. Each changeStatus overload writes exactly one nullable
 * status field, then calls the matching onChanged overload with stateId, service and the current
 * time. sendLocation reports a sent location's creation time without touching any field.
 * Implementers supply the status fields and the listener, and stateId and service are used here
 * without being declared in this interface.
 */
package jp.co.weltalin.android.haas.location.util

import java.util.Date

import jp.co.weltalin.android.haas.core.util.BaseHaasSdkState
import jp.co.weltalin.android.haas.core.util.BaseServiceType

interface HaasSdkHaasState: BaseHaasSdkState {
    /**
     * Each field holds only the last type passed to its own changeStatus overload, and is nullable
     * so an implementer can report no status yet.
     */
    var haasLastLocationStatus : HaasLastLocationStatusType?
    var haasSaveStatus : HaasSaveStatusType?
    var haasSendStatus : HaasSendStatusType?
    var haasSecureSendStatus : HaasSecureSendStatusType?
    var haasSensorEventSaveStatus : HaasSensorEventSaveStatusType?
    var haasSensorEventStatus : HaasSensorEventStatusType?
    var haasSurroundingStatus : HaasSurroundingStatusType?
    var haasUserBasicInfoStatus : HaasUserBasicInfoStatusType?

    //  位置情報収集リクエスト  ---------------------------------------------------------------------------------------------------------
    fun changeStatus(type: HaasLastLocationStatusType) {
        // The field is written before the listener call, so a listener that reads the state back
        // during onChanged already sees the new status.
        haasLastLocationStatus = type
        // With a null listener the change is only recorded. Date() stamps when changeStatus ran,
        // not when the underlying operation happened.
        listener?.onChanged(stateId, service, type, Date())
    }
    //  位置情報収集保存  ---------------------------------------------------------------------------------------------------------
    fun changeStatus(type: HaasSaveStatusType) {
        haasSaveStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }
    //  位置情報アップロード  ---------------------------------------------------------------------------------------------------------
    fun changeStatus(type: HaasSendStatusType) {
        haasSendStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }
    //  セキュア位置情報アップロード  ---------------------------------------------------------------------------------------------------------
    fun changeStatus(type: HaasSecureSendStatusType) {
        haasSecureSendStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }
    //  センサー情報収集保存  ---------------------------------------------------------------------------------------------------------
    fun changeStatus(type: HaasSensorEventSaveStatusType) {
        haasSensorEventSaveStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }
    //  センサー情報収集リクエスト  ---------------------------------------------------------------------------------------------------------
    fun changeStatus(type: HaasSensorEventStatusType) {
        haasSensorEventStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }
    //  周辺情報アップロード  ---------------------------------------------------------------------------------------------------------
    fun changeStatus(type: HaasSurroundingStatusType) {
        haasSurroundingStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }
    //  ユーザー情報アップロード  ---------------------------------------------------------------------------------------------------------
    fun changeStatus(type: HaasUserBasicInfoStatusType) {
        haasUserBasicInfoStatus = type
        listener?.onChanged(stateId, service, type, Date())
    }

    //  位置情報送信済み
    fun sendLocation(savedTime: Date){
        // Unlike changeStatus this stores nothing: savedTime goes out as locationCreatedAt, and
        // the second Date is the notification time.
        listener?.onSentLocation(stateId, service, savedTime, Date())
    }

    //  共同イベントリスナー  ---------------------------------------------------------------------------------------------------------
    interface HaasSdkHaasStateListener {
        /**
         * One onChanged overload per status enum, chosen by the argument's static type, so a new
         * status enum needs both a new overload here and a matching changeStatus.
         */
        fun onChanged(id: Int, service: BaseServiceType, status: HaasLastLocationStatusType, time: Date)
        fun onChanged(id: Int, service: BaseServiceType, status: HaasSaveStatusType, time: Date)
        fun onChanged(id: Int, service: BaseServiceType, status: HaasSendStatusType, time: Date)
        fun onChanged(id: Int, service: BaseServiceType, status: HaasSecureSendStatusType, time: Date)
        fun onChanged(id: Int, service: BaseServiceType, status: HaasSensorEventSaveStatusType, time: Date)
        fun onChanged(id: Int, service: BaseServiceType, status: HaasSensorEventStatusType, time: Date)
        fun onChanged(id: Int, service: BaseServiceType, status: HaasSurroundingStatusType, time: Date)
        fun onChanged(id: Int, service: BaseServiceType, status: HaasUserBasicInfoStatusType, time: Date)
        fun onSentLocation(id: Int, service: BaseServiceType, locationCreatedAt: Date, time: Date)
    }
    //  共同イベントリスナー
    val listener: HaasSdkHaasStateListener?
}
