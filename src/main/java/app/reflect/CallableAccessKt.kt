/*
 * Sets the Java reflection accessibility flag on the JVM members behind a Kotlin callable, so
 * reflective calls can reach non-public declarations. setIsAccessible branches on the kind of
 * callable. It touches the backing field, getter, setter, method or constructor as each exists,
 * and safe calls skip the absent ones. Any other kind of callable throws
 * UnsupportedOperationException.
 */
package app.reflect

import java.lang.reflect.AccessibleObject
import kotlin.reflect.KCallable
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.KCallableImpl
import kotlin.reflect.jvm.internal.asKCallableImpl
import kotlin.reflect.jvm.javaConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.javaMethod
import kotlin.reflect.jvm.javaSetter

fun setIsAccessible(callable: KCallable<*>, accessible: Boolean) {
    // Mutable properties must be matched before KProperty, which they also satisfy; otherwise
    // their setter would never be touched.
    when (callable) {
        is KMutableProperty<*> -> {
            callable.javaField?.isAccessible = accessible
            callable.javaGetter?.isAccessible = accessible
            (callable as KMutableProperty<*>).javaSetter?.isAccessible = accessible
        }
        is KProperty -> {
            callable.javaField?.isAccessible = accessible
            callable.javaGetter?.isAccessible = accessible
        }
        is KProperty.Getter<*> -> {
            (callable as KProperty.Getter<*>).property.javaField?.isAccessible = accessible
            // For an accessor, both the property's backing field and the accessor's own JVM method
            // are set.
            callable.javaMethod?.isAccessible = accessible
        }
        is KMutableProperty.Setter<*> -> {
            (callable as KMutableProperty.Setter<*>).property.javaField?.isAccessible = accessible
            callable.javaMethod?.isAccessible = accessible
        }
        is KFunction -> {
            // A function maps to either a method or a constructor. The one that does not apply is
            // null and gets skipped.
            callable.javaMethod?.isAccessible = accessible
            (callable.asKCallableImpl() as? KCallableImpl<*>)?.defaultCaller?.member?.let { caller ->
                (caller as? AccessibleObject)?.isAccessible = true
            }
            callable.javaConstructor?.isAccessible = accessible
        }
        else -> throw UnsupportedOperationException("Unknown callable: $callable (${callable::class.java})")
    }
}
