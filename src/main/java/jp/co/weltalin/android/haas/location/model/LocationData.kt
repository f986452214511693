/*
 * Groups a Data list of location entries with the strings d and p.
 */
package jp.co.weltalin.android.haas.location.model

data class LocationData(
    val d: String,
    val data: Data,
    val p: String
)
