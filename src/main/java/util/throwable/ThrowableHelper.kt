/*
 * Offers a reflective addSuppressed call that does nothing where Throwable has no such method,
 * plus a Random factory that subclasses can override.
 */
package util.throwable

import java.lang.reflect.Method
import kotlin.random.Random
import random.DefaultRandom

open class ThrowableHelper {
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random {
        return DefaultRandom()
    }

    /**
     * The object loads on first use of addSuppressedSafely, so the search over Throwable's public
     * methods runs once and its result is shared by every later call.
     */
    private object SuppressedMethodHolder {
        internal val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.find { method ->
                method.name == "addSuppressed" && method.parameterTypes.single() == Throwable::class.java
            }
            // The result of this lookup is not kept.
            throwableMethods.find { method ->
                method.name == "getSuppressed"
            }
        }
    }
}
