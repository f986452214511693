package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * StoreVisit のポイント送信の状態ログに使用するイベントタイプ
 */
enum class SvSendStatusType(val value: String) {
    EventStarted("SvSendEventStarted"),
    EventFinished("SvSendEventFinished"),
    EventSent("SvSendEventSent"),
    EventError("SvSendEventError"),
    EventLimit("SvSendLimit"),
    DataEmpty("SvSendDataEmpty"),
    DataNoGroup("SvSendDataNoGroup"),
}
