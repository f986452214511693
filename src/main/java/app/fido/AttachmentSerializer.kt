/*
 * Decodes a WebAuthn authenticatorAttachment string into the FIDO2 Attachment type for
 * kotlinx.serialization, describing the field as a primitive string. Conversion goes through
 * Attachment.fromString, so only values that method accepts can be decoded.
 */
package app.fido

import com.google.android.gms.fido.fido2.api.common.Attachment
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object AttachmentSerializer : KSerializer<Attachment> {
    override val descriptor = PrimitiveSerialDescriptor(
        "authenticatorAttachment",
        PrimitiveKind.STRING,
    )
    override fun deserialize(decoder: Decoder): Attachment {
        return  Attachment.fromString(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: Attachment) {}
}
