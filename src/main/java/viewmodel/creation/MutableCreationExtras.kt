package viewmodel.creation

/**
 * A [CreationExtras] implementation that saves the mapping of keys to values and allows to
 * add or change values associated with a key.
 *
 * @param initialExtras the extras from which the initial values are gathered
 */
class MutableCreationExtras(
    initialExtras: CreationExtras
) :
    CreationExtras() {
    init {
        // One-time copy: later changes to initialExtras are not seen here, and changes here do not
        // reach initialExtras.
        map += initialExtras.map
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get2(key: Key2<T>): T? {
        // The cast is unchecked. set() ties each value's type to its key, so a mismatch needs a
        // direct write to map.
        return map[key] as T?
    }

    /**
     * Storing null keeps the key in map; get2 then returns null as if the key were absent.
     */
    operator fun <T> set(key: Key2<T>, t: T?) {
        map[key] = t
    }
}
