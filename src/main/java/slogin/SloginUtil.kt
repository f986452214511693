package slogin

import jp.co.weltalin.yconnect.core.http.HttpClient
import jp.co.weltalin.yconnect.core.http.HttpHeaders
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The "slogin" exchange of the sign-in server: the app's ID token and snonce get a short-lived
 * slogin token, and that token gets the web sign-in cookies for the browser side. A token
 * response may instead carry an error with a numeric status.
 */
class SloginUtil(
    private val idToken: String,
    private val snonce: String,
    private val loginType: String,
    private val customUriScheme: String,
    private val clientId: String,
    private val sdkVersion: String,
    private val loginTypeDetail: SSOLoginTypeDetail,
    private val idTokenVersion: String?,
) {
    /** The token response's body, or null when the server gave none. */
    @Throws(IOException::class)
    fun fetchAccessToken(): String? {
        val params = HttpParameters().apply {
            put("id_token", idToken)
            put("snonce", snonce)
            put("login_type", loginType)
            put("redirect_uri", "$customUriScheme:/")
            put("client_id", clientId)
            put("sdk", sdkVersion)
            put("login_type_detail", loginTypeDetail.value)
            idTokenVersion?.let { put("ver", it) }
        }
        val client = HttpClient()
        client.post(TOKEN_URL, params, HttpHeaders())
        return client.getResponseBody()
    }

    fun isError(tokenResponse: String): Boolean = json(tokenResponse)?.has("error") ?: true

    /** The numeric status of an error response, as text, or null. */
    fun getStatus(tokenResponse: String): String? =
        json(tokenResponse)?.optJSONObject("error")?.opt("status")?.toString()

    /** The cookies issued for the slogin token ("name=value; ..." lines), or null. */
    @Throws(IOException::class)
    fun fetchCookies(tokenResponse: String, recency: Long): String? {
        val token = json(tokenResponse)?.optString("slogin_token", null) ?: return null
        val params = HttpParameters().apply {
            put("token", token)
            put("recency", recency.toString())
        }
        val client = HttpClient()
        client.post(COOKIE_URL, params, HttpHeaders())
        if (client.getStatusCode() != 200) return null
        return json(client.getResponseBody())?.optJSONArray("cookies")?.let { array ->
            (0 until array.length()).joinToString("\n") { array.getString(it) }
        }
    }

    private fun json(text: String?): JSONObject? = try {
        if (text == null) null else JSONObject(text)
    } catch (e: JSONException) {
        null
    }

    companion object {
        private const val TOKEN_URL = "https://yjapp.auth.login.weltalin.co.jp/slogin/v1/token"
        private const val COOKIE_URL = "https://yjapp.auth.login.weltalin.co.jp/slogin/v1/cookie"
    }
}
