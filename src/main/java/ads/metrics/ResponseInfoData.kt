/*
 * Holds response fields, and adNum is -1 until applyAdResponse copies a value.
 */
package ads.metrics

data class ResponseInfoData(
    // リクエストID
    var requestId: String? = null,
    // 取得した広告数
    var adNum: Int = -1,
    // 広告タイプグループ
    var adTypeGroup: String? = null,
)
