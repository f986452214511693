/*
 * Force-stop outcomes reported via changeStatus; each value equals its constant name.
 */
package jp.co.weltalin.android.haas.util

enum class ForceStopStatusType(val value: String) {
    ForceStopApiRequestFailed("ForceStopApiRequestFailed"),
    ForceStopped("ForceStopped"),
    ;
}
