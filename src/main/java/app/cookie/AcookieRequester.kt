/*
 * Performs one synchronous A-Cookie lookup over HTTP and reports the outcome to an
 * ACookieCallback. request creates a RequestFetcher, which builds the URL, query and identifying
 * headers and runs a blocking GET on a shared OkHttp client. The returned body is read and parsed
 * field by field with ResponseParser.optString into an ACookieResponse. That response is then
 * routed to onSuccess, onPending or onError. Every path, from a network exception to a non-200
 * status or an unexpected service code, ends in one listener call followed by return.
 */
package app.cookie

import acookie.ACookieCallback
import acookie.ACookieError
import acookie.ACookieResponse
import acookie.AckRequest
import acookie.CookieLogger
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.webkit.WebSettings
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Keeps no per-call state in fields: everything lives in locals and in the shared client, so one
 * instance can serve repeated lookups.
 */
class AcookieRequester : AckRequest {

    companion object {
        /**
         * One client is shared by every instance, so OkHttp's connection pool is reused across
         * lookups. The 20-second connect and read timeouts bound how long request can block.
         */
        private val httpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Blocks the calling thread for the whole round trip, so it must run off the main thread. A
     * main-thread call makes Android throw NetworkOnMainThreadException inside fetch, which the
     * catch below turns into onError with code -1.
     */
    override fun request(
        context: Context,
        acookie: String?,
        preAckId: String?,
        gaid: String,
        optOut: Boolean,
        accessToken: String?,
        device: Int,
        priority: Int,
        test: Boolean,
        absentAckId: Boolean,
        listener: ACookieCallback
    ) {
        val fetcher = RequestFetcher()
        val parser = ResponseParser()

        if (CookieLogger.debugEnabled) {
            Log.d("YJACookieLibrary", "A-Cookie request.")
        }

        // Any exception from building or executing the request is collapsed to null here, so the
        // listener cannot tell these causes apart. Examples are a malformed override URL, an I/O
        // error or a timeout.
        val response = try {
            fetcher.fetch(
                context, acookie, preAckId, gaid, optOut, accessToken, device, priority, test, absentAckId
            )
        } catch (e: Exception) {
            null
        }

        if (response == null) {
            Log.w("YJACookieLibrary", "Failed to fetch.")
            // -1 for both the HTTP code and the service code marks that no HTTP response was
            // obtained at all.
            listener.onError(null, ACookieError(-1, "", -1, ""))
            return
        }

        val httpResponseLog = "httpCode=${response.code()}, httpMessage=${response.message()}"
        if (CookieLogger.debugEnabled) {
            Log.d("YJACookieLibrary", httpResponseLog)
        }

        // string() reads the whole body into memory. A stream failure here is reported with the
        // real HTTP code but service code -1.
        val body = try {
            response.body()?.string()
        } catch (e: Exception) {
            Log.w("YJACookieLibrary", "Failed to read response.")
            listener.onError(null, ACookieError(response.code(), response.message(), -1, ""))
            return
        }
        val responseLog = "response: $body"
        if (CookieLogger.debugEnabled) {
            Log.d("YJACookieLibrary", responseLog)
        }

        response.body()?.close()

        // Stays null only when the body is absent or empty. A body that is present but not valid
        // JSON still yields an ACookieResponse whose fields are all null, so the parse-failure
        // branch below is reached only for an empty body.
        var aagResponse: ACookieResponse? = null
        if (!body.isNullOrEmpty()) {
            val jsonResponse = try {
                JSONObject(body)
            } catch (e: JSONException) {
                null
            }
            // Each field is read on its own, and a missing or mistyped key becomes null instead of
            // aborting. So a partial object still produces a response; for example
            // {"response_code":20000} gives responseCode 20000 with null status, expire and cookie
            // fields.
            val responseCode = try {
                jsonResponse?.getInt("response_code")
            } catch (e: JSONException) {
                null
            }
            val message = parser.optString(jsonResponse, "message")
            val status = try {
                jsonResponse?.getInt("status")
            } catch (e: JSONException) {
                null
            }
            val expire = try {
                jsonResponse?.getLong("expire")
            } catch (e: JSONException) {
                null
            }

            // optString coerces a nested object to its JSON text, so an "acookie" object comes
            // back as a string and is parsed again just below.
            val acookieString = parser.optString(jsonResponse, "acookie")
            var acookieJson: JSONObject? = null
            var name: String? = null
            var value: String? = null
            var webviewJson: JSONArray? = null
            var webviewList: ArrayList<String>? = null
            // This local shadows the preAckId parameter. From here on preAckId holds the server's
            // "pre_id", not the value sent in the request.
            var preAckId: String? = null
            if (!acookieString.isNullOrEmpty()) {
                acookieJson = try {
                    JSONObject(acookieString)
                } catch (e: JSONException) {
                    null
                }
                name = parser.optString(acookieJson, "name")
                value = parser.optString(acookieJson, "value")
                val webviewJsonString = parser.optString(acookieJson, "webview")
                // A "webview" array is likewise turned into text by optString and then re-parsed.
                // Each element is converted with toString, so non-string entries are kept in their
                // JSON text form.
                if (!webviewJsonString.isNullOrEmpty()) {
                    webviewJson = try {
                        JSONArray(webviewJsonString)
                    } catch (e: JSONException) {
                        null
                    }
                    if (webviewJson != null) {
                        webviewList = ArrayList()
                        val length = webviewJson.length()
                        for (i in 0 until length) {
                            webviewList.add(webviewJson[i].toString())
                        }
                    }
                }
                preAckId = parser.optString(acookieJson, "pre_id")
            }

            aagResponse = ACookieResponse(
                responseCode, message,
                status, expire,
                name, value, webviewList,
                preAckId
            )
        }

        if (aagResponse == null) {
            Log.w("YJACookieLibrary", "Failed to parse response.")
            listener.onError(null, ACookieError(response.code(), response.message(), -1, ""))
            return
        }

        val aagInfo = "aagCode=${aagResponse.responseCode}, aagMessage=${aagResponse.message}"
        if (CookieLogger.debugEnabled) {
            Log.d("YJACookieLibrary", aagInfo)
        }

        // The non-200 check comes after parsing so that an error body's response_code and message
        // can still reach the listener alongside the HTTP status.
        if (response.code() != 200) {
            Log.w("YJACookieLibrary", "Failed to http request.")
            listener.onError(
                aagResponse,
                ACookieError(
                    response.code(),
                    response.message(),
                    aagResponse.responseCode,
                    aagResponse.message
                )
            )
            return
        }

        val aagResponseCode = aagResponse.responseCode
        // Routing uses the service code, not the HTTP code: 20000–20009 is success and 20010–20019
        // is pending. Anything else, such as 20020 or 40000, is an error even with HTTP 200.
        when {
            aagResponseCode in 20000..20009 -> {
                listener.onSuccess(aagResponse)
            }
            aagResponseCode in 20010..20019 -> {
                listener.onPending(aagResponse)
            }
            else -> {
                listener.onError(
                    aagResponse, ACookieError(
                        response.code(),
                        response.message(),
                        aagResponse.responseCode,
                        aagResponse.message
                    )
                )
            }
        }
    }

    /** リクエストを送信するクラス */
    private inner class RequestFetcher {
        /**
         * Builds and executes the GET synchronously and returns the raw Response, whose body the
         * caller reads and closes. A bad URL or a network failure is thrown to the caller's catch.
         */
        fun fetch(
            context: Context,
            acookie: String?,
            preAckId: String?,
            gaid: String,
            optOut: Boolean,
            accessToken: String?,
            device: Int,
            priority: Int,
            test: Boolean,
            absentAckId: Boolean
        ): Response {
            val builder = Request.Builder()

            // testフラグで接続先ホストを切り替える
            val domain = if (test) {
                "test.lookup-api.example"
            } else {
                "lookup-api.example"
            }
            // Chooses between the two endpoints. With test=false and token "abc", it uses the
            // elookup path, a "?type=" query and a Bearer header. With a null or empty token, or
            // with test=true and absentAckId=true, it uses the lookup path with an appid parameter
            // and no Authorization header.
            val absentAppId = (test && absentAckId) || accessToken.isNullOrEmpty()
            val path = if (absentAppId) {
                "/v2/acookie/lookup"
            } else {
                "/v2/acookie/elookup"
            }
            // When the acookie.url system property is set, it replaces scheme and host, but the
            // Host header below still names the chosen domain.
            val url = URL(System.getProperty("acookie.url", "https://$domain") + path)
            val appId = if (absentAppId) {
                "?appid=YOUR_APP_ID&type="
            } else {
                "?type="
            }

            // Example: device=1 and priority=2 on the token path give
            // …/v2/acookie/elookup?type=1&priority=2&output=json.
            val urlString = "$url${appId}$device&priority=$priority&output=json"
            builder.url(urlString)
            CookieLogger.log("Request URL: $urlString")

            builder.addHeader("Host", domain)
            CookieLogger.log("Host: $domain")

            var ua = WebSettings.getDefaultUserAgent(context) + " YJACookie-ANDROID/1.7.0"
            builder.addHeader("User-Agent", ua)
            CookieLogger.log("User-Agent: $ua")

            builder.addHeader("X-Ysma-Appname", context.packageName)
            CookieLogger.log("X-Ysma-Appname: ${context.packageName}")

            // A null cookie is still sent, as an empty header value, so this header is always
            // present. The pre-ID header below is omitted when null.
            val acookieHeaderValue = acookie ?: ""
            builder.addHeader("X-Z-YahooJ-A-Cookie", acookieHeaderValue)
            CookieLogger.log("X-Z-YahooJ-A-Cookie: $acookieHeaderValue")

            if (preAckId != null) {
                builder.addHeader("X-YahooJ-A-Cookie-Pre-ID", preAckId)
                CookieLogger.log("X-YahooJ-A-Cookie-Pre-ID: ${preAckId}")
            }

            builder.addHeader("X-Ysma-Ifa", gaid)
            CookieLogger.log("X-Ysma-Ifa: $gaid")

            builder.addHeader("X-Ysma-Optout", optOut.toString())
            CookieLogger.log("X-Ysma-Optout: $optOut")

            // This condition is the exact negation of absentAppId, so the bearer token is attached
            // only on the elookup path.
            if (!(test && absentAckId) && !accessToken.isNullOrEmpty()) {
                val auth = "Bearer $accessToken"
                builder.addHeader("Authorization", auth)
                CookieLogger.log("Authorization: ${auth.take(12).padEnd(accessToken.length - 12, '*')}")
            }

            // Falls back to an empty string when the package lookup fails or has no versionName,
            // so the version header is always sent.
            var appVersionName = ""
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (packageInfo.versionName != null) {
                    appVersionName = packageInfo.versionName ?: ""
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            builder.addHeader("X-Ysma-Appversion", appVersionName)
            val appVersionLog = "X-Ysma-Appversion: $appVersionName"
            if (CookieLogger.debugEnabled) {
                Log.d("YJACookieLibrary", appVersionLog)
            }

            builder.addHeader("X-Ysma-SDKversion", "1.7.0")
            if (CookieLogger.debugEnabled) {
                Log.d("YJACookieLibrary", "X-Ysma-SDKversion: 1.7.0")
            }

            builder.addHeader("X-Ysma-OS", "Android")
            if (CookieLogger.debugEnabled) {
                Log.d("YJACookieLibrary", "X-Ysma-OS: Android")
            }

            // Substitutes "1.0" when the release string is empty, so the header never carries an
            // empty value.
            val osVersion = if (Build.VERSION.RELEASE.isNullOrEmpty()) {
                "1.0"
            } else {
                Build.VERSION.RELEASE
            }
            builder.addHeader("X-Ysma-OSversion", osVersion)
            val osVersionLog = "X-Ysma-OSversion: $osVersion"
            if (CookieLogger.debugEnabled) {
                Log.d("YJACookieLibrary", osVersionLog)
            }

            builder.addHeader("X-Ysma-Device", Build.MODEL)
            val deviceLog = "X-Ysma-Device: ${Build.MODEL}"
            if (CookieLogger.debugEnabled) {
                Log.d("YJACookieLibrary", deviceLog)
            }

            builder.get()
            val request = builder.build()

            // uptimeMillis is monotonic, so wall-clock changes do not affect the logged duration.
            // It covers only execute(), not the later body read in request.
            val startTime = SystemClock.uptimeMillis()
            val response = httpClient.newCall(request).execute()

            val endTime = SystemClock.uptimeMillis()
            val requestTimeLog = "Request time: ${endTime - startTime} ms"
            if (CookieLogger.debugEnabled) {
                Log.d("YJACookieLibrary", requestTimeLog)
            }

            return response
        }
    }

    /** レスポンスを変換するクラス */
    private inner class ResponseParser {
        /**
         * Returns null when the object is null or the key is missing. Non-string values are
         * coerced to text by getString rather than rejected.
         */
        fun optString(jsonObject: JSONObject?, key: String): String? {
            if (jsonObject != null) {
                try {
                    return jsonObject.getString(key)
                } catch (e: JSONException) {
                }
            }
            return null
        }
    }
}
