package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * StoreVisit のポイント保存の状態ログに使用するイベントタイプ
 */
enum class SvSaveStatusType(val value: String) {
    EventStarted("SvSaveEventStarted"),
    EventFinished("SvSaveEventFinished"),
    EventSaved("SvSaveEventSaved"),
    EventLimit("SvSaveLimit"),
    LocationDisabled("SvSaveLocationDisabled"),
}
