package jp.co.weltalin.android.haas.lorrara.model

/** What the network logging measures. */
enum class LorraraNetworkLoggingType {
    NONE,
    NETWORK,
    THROUGHPUT,
    BOTH,
}
