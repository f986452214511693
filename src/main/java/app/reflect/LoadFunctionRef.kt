/*
 * Hand-written callable reference to MemberDeserializer.loadFunction, which FunctionReflectKt
 * passes to deserializeToDescriptor to turn a ProtoBuf.Function into a SimpleFunctionDescriptor.
 * FunctionReference(2) declares an arity of two: the receiver plus the proto.
 */
package app.reflect

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer

internal object LoadFunctionRef : FunctionReference(2), Function2<MemberDeserializer, ProtoBuf.Function, SimpleFunctionDescriptor> {
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(MemberDeserializer::class.java)

    override fun getName(): String = "loadFunction"

    /**
     * The signature is written in JVM descriptor form. getOwner, getName and getSignature only
     * describe the target.
     */
    override fun getSignature(): String = "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;"

    /**
     * Simply forwards the call to the deserializer.
     */
    override fun invoke(p1: MemberDeserializer, p2: ProtoBuf.Function): SimpleFunctionDescriptor {
        return p1.loadFunction(p2)
    }
}
