package jp.co.weltalin.storevisit.entity

/**
 * 店舗判定と移動検知の結果のEntity
 * @param poi POI判定結果
 * @param movement 移動検知結果
 */
data class PredictionEntity(
    val poi: PoiEntity? = null,
    val movement: MovementEntity? = null
)
