/*
 * Serializable holder for an assertion response's client data, authenticator data and signature
 * strings.
 */
package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
data class AssertionInfoResponse(
    val clientDataJSON: String,
    val authenticatorData: String,
    val signature: String
)
