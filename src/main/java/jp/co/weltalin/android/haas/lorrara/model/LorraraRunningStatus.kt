package jp.co.weltalin.android.haas.lorrara.model

/** Where HaasNetworkLogging's network logging stands. */
enum class LorraraRunningStatus {
    NOT_INITIALIZED,
    INITIALIZED,
    STARTED,
    STARTED_ONE_TIME,
    STOPPED,
    SENT,
    SEND_FAILED,
}
