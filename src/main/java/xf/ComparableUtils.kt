/*
 * compareNullable orders null before any non-null value and treats identical references as equal.
 * naturalOrder returns the single NaturalOrder comparator, cast to the caller's type.
 */
package xf

import java.util.Comparator

open class ComparableUtils {
    companion object {
        fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            return (a as Comparable<Any>).compareTo(b)
        }

        fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrder as Comparator<T>
    }
}
