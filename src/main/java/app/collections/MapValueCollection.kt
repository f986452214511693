/*
 * Exposes the values of a MapBuilder as a collection view over the same storage: membership,
 * iteration, removal and clear go to the backing map, and adding a lone value throws
 * UnsupportedOperationException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.collections

import kotlin.collections.builders.MapBuilder

internal class MapValueCollection<V>(private val backing: MapBuilder<*, V>) : kotlin.collections.e_2<V>() {
    override fun f(): Int = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override operator fun iterator(): MutableIterator<V> = backing.valuesIterator()

    override fun contains(element: V): Boolean = backing.containsValue(element)

    override fun add(element: V): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<V>): Boolean = throw UnsupportedOperationException()

    override fun remove(element: V): Boolean = backing.removeValue(element)

    override fun clear() = backing.clear()

    /**
     * As in the key and entry views, checkIsMutable on the backing map runs before the inherited
     * bulk removal, and retainAll below does the same.
     */
    override fun removeAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
