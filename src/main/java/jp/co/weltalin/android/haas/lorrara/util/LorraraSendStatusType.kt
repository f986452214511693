package jp.co.weltalin.android.haas.lorrara.util

/**
 * ネットワークログ送信の状態ログに使用するイベントタイプ
 */
enum class LorraraSendStatusType(val value: String) {
    FinishedNetwork("LorraraFinishedNetwork"),
    FinishedThroughput("LorraraFinishedThroughput"),
    FinishedUnknown("LorraraFinishedUnknown"),
    FailedUltLog("LorraraFailedUltLog"),
}
