/*
 * Adapts the java.util.Random returned by the subclass's impl() to kotlin.random.Random. impl() is
 * called again on every draw.
 */
package ixranix

import kotlin.random.Random

abstract class AbstractRandom : Random() {

  abstract fun impl(): java.util.Random

  /**
   * Takes the top bitCount bits of one 32-bit draw. For example, bitCount 8 keeps bits 31 to 24 as
   * a value from 0 to 255.
   */
  override fun nextBits(bitCount: Int): Int = highBits(impl().nextInt(), bitCount)

  override fun nextBoolean(): Boolean = impl().nextBoolean()
  override fun nextBytes(array: ByteArray): ByteArray {
    impl().nextBytes(array)
    return array
  }
  override fun nextDouble(): Double = impl().nextDouble()
  override fun nextFloat(): Float = impl().nextFloat()
  override fun nextInt(): Int = impl().nextInt()
  override fun nextInt(until: Int): Int = impl().nextInt(until)
  override fun nextLong(): Long = impl().nextLong()
}
