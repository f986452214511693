/*
 * Decodes a WebAuthn attestation string into AttestationConveyancePreference for
 * kotlinx.serialization. The field is described as a primitive string named attestation, and the
 * text is converted by AttestationConveyancePreference.fromString.
 */
package app.fido

import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object AttestationPreferenceSerializer : KSerializer<AttestationConveyancePreference> {
    override val descriptor = PrimitiveSerialDescriptor(
        "attestation",
        PrimitiveKind.STRING,
    )
    override fun deserialize(decoder: Decoder): AttestationConveyancePreference {
        return AttestationConveyancePreference.fromString(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: AttestationConveyancePreference) {}
}
