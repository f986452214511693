/*
 * Records a length and update time for one mesh coordinate.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

internal data class PoiShapeFileLength(
    val meshCoord: MeshCoord,
    val length: Long,
    val updateTime: Long
)
