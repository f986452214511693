package jp.co.weltalin.storevisit.entity

/**
 * 移動状態のEntity
 * @param method 移動状態ステータス
 * @param speed 移動速度
 */
data class MovementEntity(
    val method: String = "",
    val speed: Double? = null
)
