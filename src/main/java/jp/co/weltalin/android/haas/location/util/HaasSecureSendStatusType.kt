/*
 * Event types for the secure location-upload state, each pairing a constant with a fixed string
 * value.
 */
package jp.co.weltalin.android.haas.location.util

enum class HaasSecureSendStatusType(val value: String) {

    EventStarted("HaasSecureSendEventStarted"), // セキュア位置情報アップロードイベント
    EventFinished("HaasSecureSendEventFinished"),
    EventSent("HaasSecureSendEventSent"),
    DataEmpty("HaasSecureSendDataEmpty")
}
