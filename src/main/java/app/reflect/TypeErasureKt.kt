package app.reflect

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind

/**
 * Returns the [erasure](https://docs.oracle.com/javase/specs/jls/se7/html/jls-4.html#jls-ErasureOfAType)
 * of this classifier.
 *
 * @throws KotlinReflectionInternalError if this classifier is neither a class nor a type parameter
 */
val KClassifier.jvmErasure: KClass<*>
    get() = when (this) {
        is KClass<*> -> this
        is KTypeParameter -> run {
            (this.upperBounds.find { upperBound ->
                (upperBound as KTypeImpl).type.constructor.declarationDescriptor.let { descriptor ->
                    (descriptor as? ClassDescriptor)?.let { it.kind != ClassKind.INTERFACE && it.kind != ClassKind.ANNOTATION_CLASS } ?: false
                }
            } ?: this.upperBounds.firstOrNull())?.jvmErasure ?: Any::class
        }
        else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
    }

/**
 * Returns the [erasure](https://docs.oracle.com/javase/specs/jls/se7/html/jls-4.html#jls-ErasureOfAType)
 * of this type.
 */
val KType.jvmErasure: KClass<*>
    get() = (this.classifier ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")).jvmErasure
