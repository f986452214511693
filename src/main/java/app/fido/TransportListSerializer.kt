/*
 * Decodes a list of transport strings into FIDO Transport values for kotlinx.serialization. The
 * descriptor is borrowed from a List<String> serializer, so formats read the field as a plain
 * string array. Each element is then converted with Transport.fromString in order, and an empty
 * array yields an empty list.
 */
package app.fido

import com.google.android.gms.fido.common.Transport
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object TransportListSerializer : KSerializer<List<Transport>> {
    private val stringListSerializer = ListSerializer(String.serializer())
    override val descriptor: SerialDescriptor = stringListSerializer.descriptor

    override fun deserialize(decoder: Decoder): List<Transport> {
        return  decoder.decodeSerializableValue(stringListSerializer)
            .map { Transport.fromString(it) }
    }

    override fun serialize(encoder: Encoder, value: List<Transport>) {}
}
