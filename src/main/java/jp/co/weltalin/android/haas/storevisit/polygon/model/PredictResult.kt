/*
 * Pairs a gid string with a Double accuracy value.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

internal data class PredictResult(
    val gid: String,
    val accuracy: Double
)
