package random

/**
 * RandomSource with one java.util.Random per thread.
 */
class DefaultRandom : RandomSource() {
    private val perThread = object : ThreadLocal<java.util.Random>() {
        override fun initialValue() = java.util.Random()
    }

    override val random: java.util.Random
        get() = perThread.get()!!
}
