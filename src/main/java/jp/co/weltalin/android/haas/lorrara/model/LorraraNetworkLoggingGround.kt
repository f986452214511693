package jp.co.weltalin.android.haas.lorrara.model

/** Whether the network logging runs in the foreground only or also in the background. */
enum class LorraraNetworkLoggingGround {
    NONE,
    FOREGROUND,
    BACKGROUND,
}
