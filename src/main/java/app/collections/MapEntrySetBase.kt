/*
 * Fixes contains and remove as final and routes them to the abstract containsEntry and
 * removeEntry, which subclasses supply; removeEntry accepts entries of any key and value type.
 */
package app.collections

import kotlin.collections.h_2

abstract class MapEntrySetBase<E : Map.Entry<K, V>, K, V>() : h_2<E>() {
    final override fun contains(element: E): Boolean {
        return containsEntry(element)
    }

    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean

    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }

    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean
}
