package jp.co.weltalin.android.haas.location.util

/**
 * センサー情報の保存の状態ログに使用するイベントタイプ
 */
enum class HaasSensorEventSaveStatusType(val value: String) {
    EventSavedBattery("HaasSensorEventSavedBattery"),     //  電池温度保存完了
    EventSavedPressure("HaasSensorEventSavedPressure"),   //  気圧保存完了
}
