/*
 * Compares with each value's own compareTo. reversed() hands back the ReverseOrder singleton
 * instead of a wrapper.
 */
package xf

import java.util.Comparator

internal object NaturalOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrder
}
