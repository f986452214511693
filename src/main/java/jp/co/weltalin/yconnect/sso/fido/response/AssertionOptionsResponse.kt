package jp.co.weltalin.yconnect.sso.fido.response

import android.util.Base64
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import kotlinx.serialization.Serializable

/**
 * The passport server's options for signing in with a registered credential: its status, the
 * challenge, and the credentials it allows.
 */
@Serializable
internal data class AssertionOptionsResponse(
    val status: String,
    val errorMessage: String = "",
    val challenge: String? = null,
    val timeout: Double? = null,
    val rpId: String? = null,
    val allowCredentials: List<ExcludeCredential>? = null,
) {
    /** Whether the server named at least one credential of this user. */
    fun hasKeyId(): Boolean = !allowCredentials.isNullOrEmpty()

    /** The options for the FIDO2 client; throws when a needed part is missing. */
    val requestOptions: PublicKeyCredentialRequestOptions
        get() = PublicKeyCredentialRequestOptions.Builder()
            .setChallenge(challenge!!.encodeToByteArray())
            .setTimeoutSeconds(timeout!! / 1000)
            .setRpId(rpId!!)
            .setAllowList(allowCredentials!!.map {
                PublicKeyCredentialDescriptor(
                    it.getType(),
                    Base64.decode(it.getId(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING),
                    it.getTransports()
                )
            })
            .build()
}
