/*
 * Holds the server's attestation options once they are deserialized with kotlinx.serialization,
 * and turns them into the Play services FIDO2 PublicKeyCredentialCreationOptions. Every option
 * field is nullable so that a reply carrying only status and errorMessage can still be parsed.
 * toCreationOptions, however, asserts each field non-null with !!, so it throws
 * NullPointerException unless the reply carried the full option set. Equality, hashing and the
 * string form cover all ten properties.
 */
package jp.co.weltalin.yconnect.sso.fido.response

import android.util.Base64
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import app.fido.AttestationPreferenceSerializer
import kotlinx.serialization.Serializable

@Serializable
internal class AttestationOptionsResponse(
    private val status: String,
    private val errorMessage: String,
    private val rp: Rp? = null,
    private val user: User? = null,
    private val challenge: String? = null,
    private val pubKeyCredParams: List<PubKeyCredParam>? = null,
    private val timeout: Double? = null,
    private val excludeCredentials: List<ExcludeCredential>? = null,
    private val authenticatorSelection: AuthenticatorSelection? = null,
    @Serializable(with = AttestationPreferenceSerializer::class)
    private val attestation: AttestationConveyancePreference? = null
) {

    fun toCreationOptions(): PublicKeyCredentialCreationOptions {
        // Each parameter maps one to one, passing through its type and COSE algorithm number
        // unchanged.
        val pubKeyCredParams = pubKeyCredParams!!.map {
            PublicKeyCredentialParameters(
                /* type = */ it.getType(),
                /* algorithmIdentifier = */ it.getAlg()
            )
        }

        // The user id becomes the UTF-8 bytes of the string, not decoded base64; for example,
        // "abc" becomes the 3 bytes 0x61 0x62 0x63. The icon is an empty string.
        val user = PublicKeyCredentialUserEntity(
            /* id = */ user!!.id.encodeToByteArray(),
            /* name = */ user.name,
            /* icon = */ "",
            /* displayName = */ user.displayName
        )

        // Unlike the user id and challenge, excluded credential ids are decoded as URL-safe base64
        // without padding or line wraps. Malformed input makes Base64.decode throw
        // IllegalArgumentException.
        val excludeCredentials = excludeCredentials!!.map {
            PublicKeyCredentialDescriptor(
                /* type = */ it.getType(),
                /* id = */ Base64.decode(it.getId(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING),
                /* transports = */ it.getTransports()
            )
        }

        // Rp is given a null icon, while user gets an empty one. The challenge is taken as raw
        // UTF-8 bytes as well.
        return PublicKeyCredentialCreationOptions.Builder()
            .setRp(
                PublicKeyCredentialRpEntity(
                    /* id = */ rp!!.id,
                    /* name = */ rp.name,
                    /* icon = */ null
                )
            )
            .setUser(user)
            .setChallenge(challenge!!.encodeToByteArray())
            .setParameters(pubKeyCredParams)
            .setTimeoutSeconds(timeout!! / 1000)
            .setExcludeList(excludeCredentials)
            .setAuthenticatorSelection(
                AuthenticatorSelectionCriteria.Builder()
                    .setAttachment(authenticatorSelection!!.getAuthenticatorAttachment())
                    .build()
            )
            .setAttestationConveyancePreference(attestation)
            .build()
    }

    /**
     * errorMessage has no getter, so callers see only status.
     */
    fun getStatus(): String {
        return status
    }

    /**
     * Nested Rp, User and list values compare through their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttestationOptionsResponse) return false

        if (status != other.status) return false
        if (errorMessage != other.errorMessage) return false
        if (rp != other.rp) return false
        if (user != other.user) return false
        if (challenge != other.challenge) return false
        if (pubKeyCredParams != other.pubKeyCredParams) return false
        if (timeout != other.timeout) return false
        if (excludeCredentials != other.excludeCredentials) return false
        if (authenticatorSelection != other.authenticatorSelection) return false
        if (attestation != other.attestation) return false

        return true
    }

    /**
     * Nullable fields contribute 0, and the set of fields matches equals, so equal objects hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + errorMessage.hashCode()
        result = 31 * result + (rp?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (challenge?.hashCode() ?: 0)
        result = 31 * result + (pubKeyCredParams?.hashCode() ?: 0)
        result = 31 * result + (timeout?.hashCode() ?: 0)
        result = 31 * result + (excludeCredentials?.hashCode() ?: 0)
        result = 31 * result + (authenticatorSelection?.hashCode() ?: 0)
        result = 31 * result + (attestation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AttestationOptionsResponse(status=$status, errorMessage=$errorMessage, rp=$rp, user=$user" +
            ", challenge=$challenge, pubKeyCredParams=$pubKeyCredParams, timeout=$timeout" +
            ", excludeCredentials=$excludeCredentials, authenticatorSelection=$authenticatorSelection" +
            ", attestation=$attestation)"
    }

}
