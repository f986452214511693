package ads.aag

/**
 * AAGレスポンスデータ（中間データクラス）
 */
data class AagResponseData(
    val adUnitId: String? = null,
    val adType: String? = null,
    val responseCode: Int = -1,
    val message: String? = null,
    val adJsonString: String? = null,
    val adNum: Int = -1,
    val status: String? = null,
    val requestId: String? = null,
    val omsdkJs: String? = null,
    val mimpsList: List<String> = ArrayList(),
    val latencyLogUrl: String? = null
)
