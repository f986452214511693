/*
 * Event types for the location-save state, each with a fixed string value;
 * HaasSdkHaasState.changeStatus stores the current type and notifies its listener.
 */
package jp.co.weltalin.android.haas.location.util

/**
 * 位置情報の保存の状態ログに使用するイベントタイプ
 */
enum class HaasSaveStatusType(val value: String){

    EventStarted("HaasSaveEventStarted"),       //  ロケーション保存開始イベント
    EventFinished("HaasSaveEventFinished"),     //  ロケーション保存終了イベント
    EventSaved("HaasSaveEventSaved"),           //  ロケーション保存完了イベント
    LocationDisabled("HaasSaveLocationDisabled"),
    EventLimit("HaasSaveLimit"),                //  ロケーション保存上限超過
}
