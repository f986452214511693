/*
 * Calls a passport service and an authorization endpoint over HTTP, turning typed request objects
 * into typed responses or an authorization result. The four assertion and attestation calls each
 * encode their input with one shared Json instance, send it through requestPassport with the
 * caller's cookie, and decode the raw body. fetchSession reads a session value from a redirect,
 * and continueAuthorizationFromSession sends a session to the authorization endpoint, follows the
 * grant redirect and parses the callback. Errors from sending, missing Location headers,
 * unexpected redirects and parsing are rethrown as FidoRepositoryException, each with its own
 * error code.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.net.Uri
import jp.co.weltalin.yconnect.core.http.HttpClient
import jp.co.weltalin.yconnect.core.http.HttpHeaders
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.sso.AmrValues
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.ResponseMode
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult
import jp.co.weltalin.yconnect.sso.fido.request.AssertionOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AssertionResultRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationResultRequest
import jp.co.weltalin.yconnect.sso.fido.response.AssertionOptionsResponse
import jp.co.weltalin.yconnect.sso.fido.response.AssertionResultResponse
import jp.co.weltalin.yconnect.sso.fido.response.AttestationOptionsResponse
import jp.co.weltalin.yconnect.sso.fido.response.AttestationResultResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import login.CallbackUriParser
import app.login.LoginUrlBuilder

object FidoRepository {

    /**
     * isLenient accepts loosely formatted JSON, and ignoreUnknownKeys lets responses carry extra
     * fields without failing decoding. encodeDefaults writes properties that still hold default
     * values into request bodies, so the server receives them.
     */
    private val json = Json {
        isLenient = true
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Each call creates a new HttpClient, so concurrent calls never share response state. Any
     * Throwable raised while sending on the IO dispatcher becomes REQUEST_ERROR. The body is read
     * after the send completes.
     */
    private suspend fun requestPassport(
        url: String,
        body: String,
        cookie: String
    ): String {
        val passport = HttpClient()
        val headers = HttpHeaders().apply {
            put("Cookie", cookie)
        }
        try {
            withContext(Dispatchers.IO) {
                passport.sendRequest(
                    url,
                    body,
                    headers
                )
            }
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }
        // This read is outside the try, so an error here propagates without being wrapped.
        return passport.responseBody()
    }

    /**
     * Two redirects are needed: the authorization response must point to a grant path, and the
     * grant response's Location is the callback URI. That URI is parsed against the caller's nonce
     * and state.
     */
    internal suspend fun continueAuthorizationFromSession(
        session: String,
        state: String,
        nonce: String,
        cookie: String
    ): AuthorizationResult {
        // A single client serves both requests, and responseHeaders reflects the most recent one.
        // That is why the second Location read returns the grant response's header.
        val authorization = HttpClient()

        val params = HttpParameters().apply {
            put("session", session)
        }

        val headers = HttpHeaders().apply {
            put("Cookie", cookie)
        }

        try {
            withContext(Dispatchers.IO) {
                authorization.sendAuthorization(
                    "https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/authorization",
                    params,
                    headers
                )
            }
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }

        // This value is treated as a path, because it is later appended to the host.
        val grantPath = authorization.responseHeaders()["Location"]
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR)

        // Only a redirect containing the grant path is followed. Any other target stops the flow
        // with NOT_GRANT_URL.
        if (!grantPath.contains("/yconnect/v2/grant")) {
            throw FidoRepositoryException(FidoRepositoryError.NOT_GRANT_URL)
        }

        // Follow the grant redirect; its Location header carries the callback URI
        try {
            withContext(Dispatchers.IO) {
                // The grant request sends no parameters; only the path from the earlier Location
                // is used.
                authorization.sendAuthorization(
                    "https://yjapp.auth.login.weltalin.co.jp" + grantPath,
                    null,
                    headers
                )
            }
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }

        val callbackUri = authorization.responseHeaders()["Location"]
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR)

        return try {
            // Any failure from the parser, including a malformed URI, becomes
            // PARSE_CALLBACK_URI_ERROR.
            CallbackUriParser.parseSuccessfulRedirect(
                Uri.parse(callbackUri),
                nonce,
                state
            )
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_CALLBACK_URI_ERROR)
        }
    }

    internal suspend fun fetchAssertionOptions(
        input: AssertionOptionsRequest,
        cookie: String
    ): AssertionOptionsResponse {
        // Encoding happens outside any try, so a serialization error here is not wrapped.
        val requestBody = json.encodeToString(AssertionOptionsRequest.serializer(), input)
        val responseBody = requestPassport(
            url = "https://login.weltalin.co.jp/passport/v1/assertion/options",
            body = requestBody,
            cookie = cookie
        )
        // REQUEST_ERROR from requestPassport is thrown before this try and passes through
        // unchanged. Only decode failures map to PARSE_RESPONSE_ERROR.
        return try {
            json.decodeFromString(AssertionOptionsResponse.serializer(), responseBody)
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    internal suspend fun fetchAttestationOptions(
        input: AttestationOptionsRequest,
        cookie: String
    ): AttestationOptionsResponse {
        val requestBody = json.encodeToString(AttestationOptionsRequest.serializer(), input)
        val responseBody = requestPassport(
            url = "https://login.weltalin.co.jp/passport/v1/attestation/options",
            body = requestBody,
            cookie = cookie
        )
        return try {
            json.decodeFromString(AttestationOptionsResponse.serializer(), responseBody)
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * The query is built from fixed arguments ("none", the FIDO login type detail, SWK, JSON
     * response mode) plus the caller's nonce, state and flow type.
     */
    internal suspend fun fetchSession(
        state: String,
        type: PassportFlowType,
        nonce: String,
        cookie: String
    ): String {
        val authorization = HttpClient()

        val params = LoginUrlBuilder.buildQueryParameters(
            "none",
            SSOLoginTypeDetail.FIDO,
            nonce,
            state,
            AmrValues.SWK,
            ResponseMode.JSON,
            type
        )

        val headers = HttpHeaders().apply {
            put("Cookie", cookie)
        }

        try {
            withContext(Dispatchers.IO) {
                // This uses sendSession rather than sendAuthorization, and the result is read only
                // from the Location header.
                authorization.sendSession(
                    "https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/authorization",
                    params,
                    headers
                )
            }
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }

        val location = authorization.responseHeaders()["Location"]
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR)

        // For example, a Location whose query is session=abc&x=1 yields abc. If the session
        // parameter is absent, the call throws NOT_FOUND_SESSION_ERROR.
        return Uri.parse(location).getQueryParameter("session")
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_SESSION_ERROR)
    }

    /**
     * Same encode, send, decode sequence as the options calls, but against the assertion result
     * endpoint.
     */
    internal suspend fun requestAssertionResult(
        input: AssertionResultRequest,
        cookie: String
    ): AssertionResultResponse {
        val requestBody = json.encodeToString(AssertionResultRequest.serializer(), input)
        val responseBody = requestPassport(
            url = "https://login.weltalin.co.jp/passport/v1/assertion/result",
            body = requestBody,
            cookie = cookie
        )
        return try {
            json.decodeFromString(AssertionResultResponse.serializer(), responseBody)
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * Mirrors requestAssertionResult for the attestation result endpoint, with the same error
     * mapping.
     */
    internal suspend fun requestAttestationResult(
        input: AttestationResultRequest,
        cookie: String
    ): AttestationResultResponse {
        val requestBody = json.encodeToString(AttestationResultRequest.serializer(), input)
        val responseBody = requestPassport(
            url = "https://login.weltalin.co.jp/passport/v1/attestation/result",
            body = requestBody,
            cookie = cookie
        )
        return try {
            json.decodeFromString(AttestationResultResponse.serializer(), responseBody)
        } catch (error: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }
}
