package jp.co.weltalin.storevisit.entity

/**
 * GPS情報のEntity
 * @param lat 緯度
 * @param lon 経度
 * @param accuracy 水平方向の測位結果の精度
 * @param altitude 高度
 */
data class GpsEntity(
    val lat: Double?,
    val lon: Double?,
    val accuracy: Double?,
    val altitude: Double?
)
