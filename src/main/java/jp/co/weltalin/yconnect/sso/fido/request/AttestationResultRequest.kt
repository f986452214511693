/*
 * Serializable request body that carries a credential, a display name and a ckey; every other
 * field falls back to a fixed default.
 */
package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
internal data class AttestationResultRequest(
    val credentialInfo: CredentialInfo,
    val redirectUrl: String = "https://auth.example/v2/authorization",
    val dispName: String,
    val from: String = "app_cushion",
    val os: String = "Android",
    val type: String = "yconnect",
    val ckey:String,
    val src:String = "yconnectv2",
)
