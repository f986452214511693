@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ixranix

import kotlin.random.Random
import kotlin.random.XorWowRandom

/**
 * The low 32 bits of seed become the first seed word and the high 32 bits the second.
 */
fun xorWowRandom(seed: Long): Random = XorWowRandom(seed.toInt(), (seed shr 32).toInt())

/**
 * Ranges are half-open [from, until), so equal bounds are rejected as empty.
 */
fun checkRangeDouble(from: Double, until: Double) {
  require(until > from) { rangeErrorMessage(from, until) }
}

fun checkRangeInt(from: Int, until: Int) {
  require(until > from) { rangeErrorMessage(from, until) }
}

fun checkRangeLong(from: Long, until: Long) {
  require(until > from) { rangeErrorMessage(from, until) }
}

fun rangeErrorMessage(from: Any, until: Any): String =
        "Random range is empty: [$from, $until)."

/** Returns the greatest value n such that ( 2 to the power of n ) is less than or equal to [value]. */
fun floorLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

/** Returns the upper [bitCount] bits of [value] moved down to the lowest bits, or 0 when [bitCount] is 0. */
fun highBits(value: Int, bitCount: Int): Int =
        value.ushr(32 - bitCount) and (-bitCount shr 31)

/** Makes the seeded generator that the drive record draws its daily tip and suggestion from. */
object SecureRandomFactory {
  /** The same seed always gives the same sequence (the seed's halves as in [xorWowRandom]). */
  fun create(seed: Long): Random = xorWowRandom(seed)
}
