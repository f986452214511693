/*
 * Pairs a numeric update time with a last-modified string.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

internal data class PoiShapeTimeInfo(
    val updateTime: Long,
    val lastModified: String
)
