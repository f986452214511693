/*
 * Event types for the location-upload state: start, finish and sent, plus outcomes such as invalid
 * space id, empty data and limit.
 */
package jp.co.weltalin.android.haas.location.util

enum class HaasSendStatusType(val value: String) {

    EventStarted("HaasSendEventStarted"), // 位置情報アップロードイベント
    EventFinished("HaasSendEventFinished"),
    EventSent("HaasSendEventSent"),
    NotLoggedIn("HaasSendNotLoggedIn"),
    InvalidSpaceId("HaasSendInvalidSpaceId"),
    SSensNotStart("HaasSendSSensNotStart"),
    DataEmpty("HaasSendDataEmpty"),
    EventLimit("HaasSendLimit")
}
