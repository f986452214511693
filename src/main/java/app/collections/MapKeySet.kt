/*
 * Exposes the keys of a MapBuilder as a set view: size, iteration, membership, removal and clear
 * delegate to the backing map, and adding a key on its own throws UnsupportedOperationException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.collections

import kotlin.collections.builders.MapBuilder
import kotlin.collections.h_2

internal class MapKeySet<E>(private val backing: MapBuilder<E, *>) : h_2<E>() {
    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override operator fun iterator(): MutableIterator<E> = backing.keysIterator()

    override fun contains(element: E): Boolean = backing.containsKey(element)

    override fun add(element: E): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<E>): Boolean = throw UnsupportedOperationException()

    /**
     * A key counts as removed only when removeKey returns zero or more; a negative result, such as
     * -1, gives false.
     */
    override fun remove(element: E): Boolean = backing.removeKey(element) >= 0

    override fun clear() = backing.clear()

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
