package ixranix

/** One java.util.Random per thread, made on first use in that thread. */
class ImplStorage : ThreadLocal<java.util.Random>() {
    override fun initialValue(): java.util.Random = java.util.Random()
}
