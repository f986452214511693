/*
 * Pairs a gid string with its shape string.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

internal data class PoiShapeData(
    val gid: String,
    val shape: String
)
