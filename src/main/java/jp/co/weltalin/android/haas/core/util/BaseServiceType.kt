package jp.co.weltalin.android.haas.core.util

/** A service (job or background service) that reports SDK states; value is its log name. */
interface BaseServiceType {
    val value: String
}
