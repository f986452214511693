/*
 * Performs one ad request end to end on the calling thread and reports the outcome only through
 * the listener in requestData. It builds the URL and headers, runs the HTTP call, rejects non-200
 * statuses and blank or unparseable bodies, collects some response headers plus an optional value
 * found by reflection, checks the body's response code and wraps everything into an AdResponse.
 * Each failure path calls onRequestError and returns, while an interrupt seen at a checkpoint
 * returns with no callback.
 */
package ads.aag

import android.text.TextUtils
import yjad.util.Logger

/**
 * HTTP通信・レスポンスハンドリングのオーケストレータ。
 * AagRequestData を受け取り、リクエストURL構築・ヘッダー構築・HTTP実行・
 * ステータスチェック・パースを順に実行する。
 */
class AdFetcher {

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a whitespace-only token still counts
     * as present.
     */
    private fun isNonEmpty(value: String?): Boolean =
        !TextUtils.isEmpty(value)

    fun fetchAd(requestData: AagRequestData) {
        // Thread.interrupted() also clears the interrupt flag, so a request whose Future was
        // cancelled stops here without notifying the listener.
        if (Thread.interrupted()) {
            return
        }

        // 1. URL構築
        val hasToken = isNonEmpty(requestData.accessToken)
        val endpoint = EndpointResolver().resolveEndpoint(
            hasToken, requestData.isDebug, requestData.targetEndPoint
        )
        val queryParams = QueryBuilder().buildQuery(
            requestData.adUnitId,
            hasToken,
            requestData.bucketId,
            requestData.themeType,
            requestData.customParameter
        )
        // The endpoint and query are joined with '?'; for example, endpoint E and query a=1&b=2
        // give E?a=1&b=2, and both parts depend on hasToken.
        val requestUrl = "$endpoint?$queryParams"

        // 2. ヘッダー構築
        val headers = RequestHeaders().buildHeaders(
            requestData.context,
            requestData.accessToken,
            requestData.sdkVersionName,
            requestData.ifaFromService,
            requestData.optoutFromService
        )

        if (Thread.interrupted()) {
            return
        }

        // 3. HTTP通信
        val httpRequest = HttpRequest2(requestUrl, headers, requestData.listener)
        val httpResponse = HttpClient().execute(httpRequest)
        if (httpResponse == null) {
            Logger.debug("Failed to HTTP Request")
            // Status 0 marks that no HTTP response was obtained, which sets this case apart from
            // the real HTTP errors below.
            requestData.listener?.onRequestError(0, 0, "Failed to HTTP Request")
            return
        }

        // 4. ステータスチェック
        val statusCode = httpResponse.statusCode
        // Only exactly 200 is accepted, so other 2xx codes such as 204 are reported as errors with
        // that status and an AAG code of 0.
        if (statusCode != 200) {
            val msg = "HTTP status code is $statusCode"
            Logger.warn(msg)
            requestData.listener?.onRequestError(statusCode, 0, msg)
            return
        }

        // 5. レスポンス解析・パース
        Logger.debug("[ AAG RESPONSE BODY ]")
        val responseBody = httpResponse.body
        if (responseBody.isNullOrBlank()) {
            val msg = "AAG responseBody is null"
            Logger.warn(msg)
            requestData.listener?.onRequestError(statusCode, 0, msg)
            return
        }

        val parsed: AagResponseData?
        try {
            // Catching Throwable turns JSONException from malformed JSON, or anything else the
            // parser throws, into an error callback instead of letting it escape the worker
            // thread.
            parsed = AagResponseParser().parse(responseBody)
        } catch (e: Throwable) {
            val msg = "Failed to parse AD JSON : $e"
            Logger.warn(msg)
            requestData.listener?.onRequestError(statusCode, 0, msg)
            return
        }

        if (parsed == null) {
            val msg = "Failed to parse AD JSON : parser result is null"
            Logger.warn(msg)
            requestData.listener?.onRequestError(statusCode, 0, msg)
            return
        }

        Logger.debug("AAG Response Code : ${parsed.responseCode}")
        Logger.debug("AAG Response Message : " + (parsed.message ?: ""))

        // レスポンスヘッダー処理
        Logger.debug("[ AAG RESPONSE HEADER ]")
        val bc2Header = httpResponse.headers["X-Ysma-Bc2"]
        Logger.debug("X-Ysma-Bc2 : $bc2Header")

        // A-Cookieライブラリからリフレクションで値を取得（失敗時はnull）
        val aCookieValue: String? = runCatching {
            val aCookieLibraryClass = Class.forName("jp.co.weltalin.android.ads.acookie.YJACookieLibrary")
            val method = aCookieLibraryClass.getMethod("getValue")
            // Any reflective failure (class or method absent, a non-static method, an exception
            // thrown by the call) becomes null through runCatching, and a non-String result
            // becomes null through the safe cast.
            method.invoke(null) as? String
        }.getOrNull()
        if (aCookieValue != null && aCookieValue.isNotBlank()) {
            Logger.debug("( Set A-Cookie to AAG Response : $aCookieValue )")
        }

        val yc = httpResponse.headers["X-Ysma-Yc"]
        val tc = httpResponse.headers["X-Ysma-Tc"]
        val ycTcHeader: String?
        val ycTcValue: String?
        if (yc != null && tc != null) {
            ycTcHeader = yc
            ycTcValue = tc
            Logger.debug("X-Ysma-Yc : $ycTcHeader")
            Logger.debug("X-Ysma-Tc : $ycTcValue")
        } else {
            ycTcHeader = null
            ycTcValue = null
        }

        // 6. レスポンスコード判定
        val responseCode = parsed.responseCode
        // A missing response_code parses as -1 and so also fails here; the body code goes in as
        // the second argument, where the earlier errors pass 0.
        if (responseCode != 20000) {
            val msg = "AAG ResponseCode is $responseCode"
            Logger.warn(msg)
            requestData.listener?.onRequestError(statusCode, responseCode, msg)
            return
        }

        // This is the last cancellation checkpoint, so a request interrupted after parsing ends
        // without onResponse.
        if (Thread.interrupted()) {
            return
        }

        // 7. レスポンスデータ構築
        val adResponse = AdResponse(
            parsed.adUnitId,
            parsed.adType,
            parsed.responseCode,
            parsed.message,
            parsed.adJsonString,
            parsed.adNum,
            parsed.status,
            bc2Header,
            aCookieValue,
            ycTcHeader,
            ycTcValue,
            parsed.requestId,
            parsed.omsdkJs,
            parsed.mimpsList,
            parsed.latencyLogUrl
        )

        Logger.debug("[ AAG RESPONSE BODY ]")
        Logger.debug("Ad Unit ID : ${parsed.adUnitId}")
        Logger.debug("Ad Type : ${parsed.adType}")
        Logger.debug("Status : ${parsed.status}")
        Logger.debug("Ad JSON : ${parsed.adJsonString}")
        Logger.debug("Ad Num : ${parsed.adNum}")
        Logger.debug("Mimps : ${parsed.mimpsList}")

        // 8. 成功コールバック
        requestData.listener?.onResponse(adResponse)
    }
}
