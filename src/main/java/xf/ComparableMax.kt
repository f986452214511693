/*
 * maxOf returns the larger argument, and returns a when the two compare equal.
 */
package xf

class ComparableMax : ComparableUtils() {
    companion object {
        fun <T : Comparable<T>> maxOf(a: T, b: T): T {
            return if (a.compareTo(b) < 0) b else a
        }
    }
}
