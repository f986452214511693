package ads.aag

/**
 * One ad server (AAG) response, as AdFetcher builds it from the parsed body and the response
 * headers. The headers X-Ysma-Bc2, the A-Cookie, X-Ysma-Yc and X-Ysma-Tc are the B, A, Y and T
 * cookies that NativeAdLoader hands to the beacons (as mediation name, mediation version, fraud
 * token and session id); body is the "ads" JSON array; status is the response's ad type group;
 * url is where the latency measurement goes.
 */
class AdResponse(
    val adUnitId: String?,
    val adType: String?,
    val responseCode: Int,
    val message: String?,
    val body: String?,
    val adNum: Int,
    val adTypeGroup: String?,
    val mediationName: String?,
    val mediationVersion: String?,
    val fraudToken: String?,
    val sessionId: String?,
    val requestId: String?,
    val omSdkJsUrl: String?,
    val trackingUrls: List<String>,
    val url: String?
) {
    /** The response carries no per-ad event URLs; the ads' own URLs are used. */
    val clickUrl: String? get() = null
    val impressionUrl: String? get() = null
    val expiredUrl: String? get() = null
    val failedUrl: String? get() = null
}
