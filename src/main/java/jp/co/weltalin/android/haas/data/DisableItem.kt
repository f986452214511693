/*
 * Holds one disable rule: a target version plus features and apps, all empty by default.
 */
package jp.co.weltalin.android.haas.data

internal data class DisableItem(
    val targetVersion: String = "",
    val disableFeature: List<String> = emptyList(),
    val disableApp: List<String> = emptyList()
)
