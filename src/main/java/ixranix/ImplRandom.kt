/*
 * Supplies AbstractRandom with whatever generator implStorage.get() returns on each call.
 */
package ixranix

class ImplRandom : AbstractRandom() {

  private val implStorage: ImplStorage = ImplStorage()

  override fun impl(): java.util.Random {
    return implStorage.get()
  }
}
