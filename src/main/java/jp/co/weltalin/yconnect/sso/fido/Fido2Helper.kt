/*
 * Turns intents returned by the FIDO2 API into this package's models. getResponseType picks the
 * branch, and getAssertionResponse, getAttestationResponse or getFido2Error then deserializes the
 * matching extra. Byte fields are re-encoded as base64url text through encodeBase64.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.content.Context
import android.content.Intent
import android.util.Base64
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.Fido2ApiClient
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse

object Fido2Helper {
    /**
     * Expects the URL-safe alphabet with no padding or line breaks, the same form encodeBase64
     * produces.
     */
    fun decodeBase64(string: String): ByteArray {
        return Base64.decode(string, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /**
     * Uses '-' and '_' in place of '+' and '/' and drops '=' padding, so two bytes become three
     * characters rather than four.
     */
    fun encodeBase64(byteArray: ByteArray): String {
        return Base64.encodeToString(
            byteArray,
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
    }

    fun getFido2Client(context: Context): Fido2ApiClient {
        return Fido.getFido2ApiClient(context)
    }

    /**
     * Checks the response extra first, so an intent carrying both extras counts as RESPONSE. An
     * intent with neither extra is UNDEFINED.
     */
    fun getResponseType(data: Intent): AuthenticatorResponseType {
        if (data.hasExtra("FIDO2_RESPONSE_EXTRA")) return AuthenticatorResponseType.RESPONSE
        return if (data.hasExtra("FIDO2_ERROR_EXTRA")) AuthenticatorResponseType.ERROR else AuthenticatorResponseType.UNDEFINED
    }

    fun getAssertionResponse(data: Intent): AuthenticatorAssertion {
        // The '!!' throws if the response extra is missing, so call this only after
        // getResponseType returns RESPONSE.
        val authenticatorAssertionResponse: AuthenticatorAssertionResponse = AuthenticatorAssertionResponse.deserializeFromBytes(
            data.getByteArrayExtra("FIDO2_RESPONSE_EXTRA")!!
        )
        val keyId = encodeBase64(authenticatorAssertionResponse.keyHandle)
        val signature = encodeBase64(authenticatorAssertionResponse.signature)
        val authenticatorData = encodeBase64(authenticatorAssertionResponse.authenticatorData)
        val clientDataJSON = encodeBase64(authenticatorAssertionResponse.clientDataJSON)

        return AuthenticatorAssertion(keyId, signature, authenticatorData, clientDataJSON)
    }

    fun getAttestationResponse(data: Intent): AuthenticatorAttestation {
        val authenticatorAttestationResponse = AuthenticatorAttestationResponse.deserializeFromBytes(
            data.getByteArrayExtra("FIDO2_RESPONSE_EXTRA")!!
        )

        val keyId = encodeBase64(authenticatorAttestationResponse.keyHandle)
        val clientDataJSON = encodeBase64(authenticatorAttestationResponse.clientDataJSON)
        val attestationObject = encodeBase64(authenticatorAttestationResponse.attestationObject)

        return AuthenticatorAttestation(keyId, clientDataJSON, attestationObject)
    }

    /**
     * Has the same precondition as the response readers, applied to the error extra and the ERROR
     * type.
     */
    fun getFido2Error(data: Intent): AuthenticatorErrorResponse {
        return AuthenticatorErrorResponse.deserializeFromBytes(
            data.getByteArrayExtra("FIDO2_ERROR_EXTRA")!!
        )
    }
}
