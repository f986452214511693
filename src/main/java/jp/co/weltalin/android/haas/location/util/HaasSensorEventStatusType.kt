package jp.co.weltalin.android.haas.location.util

/**
 * センサー情報収集リクエストの状態ログに使用するイベントタイプ
 */
enum class HaasSensorEventStatusType(val value: String) {
    EventStarted("HaasSensorEventStarted"),
    EventCompleted("HaasSensorEventCompleted"),
}
