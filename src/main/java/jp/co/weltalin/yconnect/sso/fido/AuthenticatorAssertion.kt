/*
 * Holds one FIDO2 assertion result, with each field stored as a base64url string.
 */
package jp.co.weltalin.yconnect.sso.fido

data class AuthenticatorAssertion(
        val keyId: String,
        val signature: String,
        val authenticatorData: String,
        val clientDataJSON: String
)
