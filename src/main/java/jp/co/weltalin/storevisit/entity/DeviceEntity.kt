package jp.co.weltalin.storevisit.entity

/**
 * デバイス情報のEntity
 * @param name デバイス名
 * @param version バージョン
 */
data class DeviceEntity(
    val name: String = "",
    val version: Int = 0
)
