/*
 * Wraps a list of location entries under the single field d.
 */
package jp.co.weltalin.android.haas.location.model

data class Data(
    val d : List<LoacationInfo>
)
