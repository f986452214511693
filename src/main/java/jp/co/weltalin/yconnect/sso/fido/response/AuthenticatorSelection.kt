package jp.co.weltalin.yconnect.sso.fido.response

import app.fido.AttachmentSerializer
import com.google.android.gms.fido.fido2.api.common.Attachment
import kotlinx.serialization.Serializable

/**
 * The authenticator the server asks for in the attestation options.
 */
@Serializable
internal class AuthenticatorSelection(
    @Serializable(with = AttachmentSerializer::class)
    private val authenticatorAttachment: Attachment? = null,
) {
    fun getAuthenticatorAttachment(): Attachment? = authenticatorAttachment
}
