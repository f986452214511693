/*
 * Defines the log filter choices, each pairing a label string with the strings that pick out
 * matching entries in the text HaasLogManager stores. Most patterns are status enum value strings,
 * which HaasLogManager writes unchanged as the line after each entry's header. The two SentTime
 * filters instead use the fixed prefixes that its send-time callbacks put before a formatted saved
 * time.
 */
package jp.co.weltalin.android.haas.debug.util

import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventSaveStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType
import jp.co.weltalin.android.haas.util.ForceStopStatusType

/**
 * pattern holds the strings this filter looks for, so it has to stay in step with the text that
 * the listener in HaasLogManager writes for each callback.
 */
enum class HaasLogFilterType(val value: String, val pattern: List<String>) {
    SvSave("StoreVisit保存成功のみ", pattern = listOf(SvSaveStatusType.EventSaved.value)),
    /**
     * This matches the text built in HaasLogManager's onSentPoint, which starts with this exact
     * prefix, trailing dot included, followed by the saved time.
     */
    SentTimeSv("StoreVisit送信したデータの時刻", pattern = listOf("onSentSv.")),
    SvGpsWiFi("StoreVisit センサー有無のみ", pattern = listOf(
        SvSurroundingStatusType.GpsNotNull.value,
        SvSurroundingStatusType.GpsNull.value,
        SvSurroundingStatusType.WifiNotNull.value,
        SvSurroundingStatusType.WifiNull.value,
        SvSurroundingStatusType.BleNotNull.value,
        SvSurroundingStatusType.BleNull.value,
        SvSurroundingStatusType.MySpot.value,
    )),
    HaasSaveSuccess("HAAS保存成功のみ", pattern = listOf(HaasSaveStatusType.EventSaved.value)),
    /**
     * Same scheme as SentTimeSv, tied to the prefix written by onSentLocation.
     */
    SentTimeHaas("HAAS送信したデータの時刻", pattern = listOf("onSentHaas.")),
    SensorSaveSuccess("Sensor保存成功のみ", pattern = listOf(
        HaasSensorEventSaveStatusType.EventSavedBattery.value,
        HaasSensorEventSaveStatusType.EventSavedPressure.value
    )),
    SvGpsPolygon("Gpsポリゴンのみ", pattern = listOf(
        SvPolygonStatusType.EventStarted.value,
        SvPolygonStatusType.EventSent.value,
        SvPolygonStatusType.SkipDuplicate.value,
        SvPolygonStatusType.SkipFastMovement.value,
        SvPolygonStatusType.SkipMySpot.value,
        SvPolygonStatusType.FailedGetPolygon.value,
        SvPolygonStatusType.FailedPredict.value,
        SvPolygonStatusType.FailedEncrypt.value,
    )),
    /**
     * Gathers statuses from the force-stop, store-visit and HAAS enums into one list, so this
     * single filter spans several services.
     */
    Error("エラー系のみ", pattern = listOf(
        ForceStopStatusType.ForceStopApiRequestFailed.value,
        ForceStopStatusType.ForceStopped.value,
        SvSaveStatusType.LocationDisabled.value,
        SvSendStatusType.EventError.value,
        SvSendStatusType.DataEmpty.value,
        SvSendStatusType.DataNoGroup.value,
        HaasSaveStatusType.LocationDisabled.value,
        HaasSendStatusType.NotLoggedIn.value,
        HaasSendStatusType.InvalidSpaceId.value,
        HaasSendStatusType.SSensNotStart.value,
        HaasSendStatusType.DataEmpty.value,
    ))
}
