/*
 * Assembles the authorization request URI for the login flow from the shared login manager and the
 * caller's optional parameters. Each build has side effects: it may create and keep an snonce, it
 * replaces the stored code verifier, and it saves a fresh state and nonce through LoginDataUtil.
 * As a result, every call invalidates the values from the previous one. buildQueryParameters
 * follows the same path and splits the result into parameters, and the two remaining builders are
 * shorthand calls that leave the later arguments null.
 */
package app.login

import android.net.Uri
import android.text.TextUtils
import auth.AuthorizationRequest
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.data.util.PKCEUtil
import jp.co.weltalin.yconnect.data.util.LoginDataUtil
import jp.co.weltalin.yconnect.data.util.StateNonceGenerator
import jp.co.weltalin.yconnect.sso.AmrValues
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.ResponseMode
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.UuidGenerator

/**
 * ログインURLを生成するためのクラス
 */
object LoginUrlBuilder {

    /**
     * クエリパラメータを取得する
     *
     * @param prompt プロンプト文字列
     * @param loginTypeDetail ログインのバリエーション
     * @param serviceUrl service_urlに指定するURL
     * @param idTokenHint id_token_hintに指定するトークン
     * @param amrValues amr_valuesに指定する値
     * @param responseMode responseModeの指定
     * @param passportFlowType passport_flow_typeに指定する値
     */
    @JvmStatic
    fun buildQueryParameters(
            prompt: String,
            loginTypeDetail: SSOLoginTypeDetail,
            serviceUrl: String?,
            idTokenHint: String?,
            amrValues: AmrValues?,
            responseMode: ResponseMode?,
            passportFlowType: PassportFlowType?
    ): HttpParameters {
        // The parameters come from a fully built URI, so this call has all the state-saving side
        // effects of buildAuthorizationUri. Each name is copied with getQueryParameter, which
        // yields only its first decoded value.
        val uri = this.buildAuthorizationUri(prompt, loginTypeDetail, serviceUrl, idTokenHint,
                amrValues, responseMode, passportFlowType)
        val params = HttpParameters()
        for (name in uri.queryParameterNames) {
            params[name] = uri.getQueryParameter(name)
        }
        return params
    }

    /**
     * ログインURLを生成する
     *
     * @param prompt プロンプト文字列
     * @param loginTypeDetail ログインのバリエーション
     * @param serviceUrl service_urlに指定するURL
     * @param idTokenHint id_token_hintに指定するトークン
     * @param amrValues amr_valuesに指定する値
     * @param responseMode responseModeの指定
     * @param passportFlowType passport_flow_typeに指定する値
     */
    @JvmStatic
    @JvmOverloads
    fun buildAuthorizationUri(
            prompt: String,
            loginTypeDetail: SSOLoginTypeDetail,
            serviceUrl: String? = null,
            idTokenHint: String? = null,
            amrValues: AmrValues? = null,
            responseMode: ResponseMode? = null,
            passportFlowType: PassportFlowType? = null
    ): Uri {
        val loginManager = YJLoginManager.getInstance()

        val request = AuthorizationRequest("https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/authorization",
                loginManager.getClientId())
        request.setCustomUriScheme(loginManager.getCustomUriScheme())
        request.setResponseType("code id_token")
        request.addParameter("display", "inapp")
        request.addParameter("prompt", prompt)
        request.addParameter("login_type", "suggest")

        // Only null is skipped, so an empty serviceUrl is still sent as an empty service_url.
        if (serviceUrl !== null) {
            request.addParameter("service_url", serviceUrl)
        }

        // snonceが未設定なら生成する
        if (TextUtils.isEmpty(loginManager.getNonce())) {
            loginManager.setNonce(UuidGenerator.generate())
        }
        request.addParameter("snonce", loginManager.getNonce())

        // Cleared first so that if either PKCE value comes back empty, no stale verifier remains.
        // The request then goes out without code_challenge, rather than pairing a challenge with a
        // different stored verifier.
        loginManager.setCodeVerifier("")
        val pkceUtil = PKCEUtil.Companion
        val codeVerifier = pkceUtil.createCodeVerifier()
        if (!TextUtils.isEmpty(codeVerifier)) {
            val codeChallenge = pkceUtil.createCodeChallenge(codeVerifier)
            if (!TextUtils.isEmpty(codeChallenge)) {
                loginManager.setCodeVerifier(codeVerifier)
                request.addParameter("code_challenge", codeChallenge)
                request.addParameter("code_challenge_method", "S256")
            }
        }

        request.addParameter("sdk", YJLoginManager.getVersion() + "a")

        request.addParameter("login_type_detail", loginTypeDetail.value)
        request.addParameter("scope", loginManager.getScope())

        if (loginManager.isCarrierLogin()) {
            request.addParameter("c_auth", "1")
        }

        // Each optional argument adds its parameter only when non-null, and typed arguments
        // contribute their value property.
        if (null != idTokenHint) {
            request.addParameter("id_token_hint", idTokenHint)
        }

        if (null != amrValues) {
            request.addParameter("amr_values", amrValues.value)
        }

        if (null != responseMode) {
            request.addParameter("response_mode", responseMode.value)
        }

        if (null != passportFlowType) {
            request.addParameter("passport_flow_type", passportFlowType.value)
        }

        // stateとnonceを生成してリクエストに設定し、保存する
        val stateNonceGenerator = StateNonceGenerator()
        val state = stateNonceGenerator.createState()
        val nonce = stateNonceGenerator.createNonce()

        request.setState(state)
        request.addParameter("nonce", nonce)

        LoginDataUtil.setState(state)
        LoginDataUtil.setNonce(nonce)

        return request.generateAuthorizationUri()
    }

    /**
     * ログインURLの生成
     */
    @JvmStatic
    fun buildBasicUri(prompt: String, loginTypeDetail: SSOLoginTypeDetail): Uri {
        // Every optional parameter stays null, so none of service_url, id_token_hint, amr_values,
        // response_mode or passport_flow_type is sent.
        return buildAuthorizationUri(prompt, loginTypeDetail)
    }

    /**
     * ログインURLの生成、serviceUrlを指定
     */
    @JvmStatic
    fun buildUriWithService(prompt: String, loginTypeDetail: SSOLoginTypeDetail, serviceUrl: String?): Uri {
        return buildAuthorizationUri(prompt, loginTypeDetail, serviceUrl)
    }
}
