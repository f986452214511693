/*
 * Holds the minimum enabled version and the list of disable rules, both empty by default.
 */
package jp.co.weltalin.android.haas.data

internal data class ForceStopApiResponse(
    val enableMinVersion: String = "",
    val disable: List<DisableItem> = emptyList()
)
