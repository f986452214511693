/*
 * Swaps the arguments, so larger values sort first. reversed() hands back the NaturalOrder
 * singleton.
 */
package xf

import java.util.Comparator

internal object ReverseOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
