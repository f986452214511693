/*
 * Presents the entries of a MapBuilder as a set view: lookups, size, iteration, removal and clear
 * all delegate to the backing map, so changes show both ways at once, while adding through the
 * view throws UnsupportedOperationException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.collections

import kotlin.collections.builders.MapBuilder

internal class MapEntrySet<K, V>(private val backing: MapBuilder<K, V>) :
    MapEntrySetBase<Map.Entry<K, V>, K, V>() {
    override fun containsEntry(element: Map.Entry<K, V>): Boolean = backing.containsEntry(element)

    override fun removeEntry(element: Map.Entry<*, *>): Boolean = backing.removeEntry(element)

    override val size: Int
        get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<Map.Entry<K, V>> = backing.entriesIterator()

    override fun add(element: Map.Entry<K, V>): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<Map.Entry<K, V>>): Boolean = throw UnsupportedOperationException()

    override fun clear() = backing.clear()

    override fun containsAll(elements: Collection<Map.Entry<K, V>>): Boolean = backing.containsAllEntries(elements)

    /**
     * The backing map's checkIsMutable runs before the superclass bulk removal, so that check
     * comes ahead of any element work; retainAll below keeps the same order.
     */
    override fun removeAll(elements: Collection<Map.Entry<K, V>>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<Map.Entry<K, V>>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
