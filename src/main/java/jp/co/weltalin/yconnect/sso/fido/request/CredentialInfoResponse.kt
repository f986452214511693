package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/** The authenticator's answer for a new credential: client data and attestation object (base64). */
@Serializable
internal data class CredentialInfoResponse(
    val clientDataJSON: String,
    val attestationObject: String,
)
