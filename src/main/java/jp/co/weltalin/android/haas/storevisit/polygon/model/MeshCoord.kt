/*
 * Holds a mesh cell's latitude and longitude as strings.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

internal data class MeshCoord(
    val lat: String,
    val lng: String
)
