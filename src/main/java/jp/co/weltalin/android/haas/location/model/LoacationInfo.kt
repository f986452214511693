/*
 * Holds one location entry with Float acc, String g and Long ts.
 */
package jp.co.weltalin.android.haas.location.model

data class LoacationInfo(
    val acc: Float,
    val g : String,
    val ts : Long
)
