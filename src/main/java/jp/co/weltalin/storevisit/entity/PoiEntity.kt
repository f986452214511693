package jp.co.weltalin.storevisit.entity

/**
 * POI情報のEntity
 * @param method SDKのステータス
 * @param encdata POI判定APIの暗号化フィールド
 * @param kver POI判定APIの暗号化のkver
 */
data class PoiEntity(
    val method: String = "",
    val encdata: String = "",
    val kver: String = ""
)
