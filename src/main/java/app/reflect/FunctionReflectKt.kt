/*
 * Rebuilds a kotlin-reflect KFunction for a function object from the @Metadata annotation on its
 * class. The metadata is read into a function proto and then resolved into a descriptor through
 * LoadFunctionRef. That descriptor is wrapped in a KFunctionImpl with an empty container. If the
 * annotation, its data or the descriptor is missing, the result is null.
 */
package app.reflect

import kotlin.reflect.KFunction
import kotlin.reflect.jvm.internal.EmptyContainerForLocal
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.deserializeToDescriptor
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmMetadataVersion
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmProtoBufUtil

/**
 * Wrap [Function] to [KFunction]
 * @return [KFunction]. null if failed.
 * */
@Suppress("UNCHECKED_CAST")
fun <R> Function<R>.asKFunction(): KFunction<R>? {
    val metadata = javaClass.getAnnotation(Metadata::class.java) ?: return null
    // An empty data1 means there is no serialized function to read.
    if (metadata.data1.isEmpty()) return null

    // data1 holds the protobuf bytes, and data2 holds the strings that the name resolver looks
    // names up in.
    val (nameResolver, proto) = JvmProtoBufUtil.readFunctionDataFrom(metadata.data1, metadata.data2)
    // flag bit 3 of the metadata's extraInt
    val version = JvmMetadataVersion(metadata.metadataVersion, (metadata.extraInt and 8) != 0)
    val descriptor = deserializeToDescriptor(
        javaClass,
        proto,
        nameResolver,
        TypeTable(proto.typeTable),
        version,
        LoadFunctionRef
    )
    return KFunctionImpl(EmptyContainerForLocal, descriptor ?: return null) as KFunction<R>
}
