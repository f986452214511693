package jp.co.weltalin.yconnect.sso.fido

/**
 * A new credential from the authenticator, each part URL-safe base64: its id, the client data and
 * the attestation object.
 */
data class AuthenticatorAttestation(
    val credentialId: String,
    val clientDataJson: String,
    val attestationObject: String,
)
