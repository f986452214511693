package jp.co.weltalin.android.haas.core.extension

/** Returns a map containing key-value only if value is not null. */
@Suppress("UNCHECKED_CAST")
public inline fun <K, V : Any> Map<K, V?>.filterNotNullValues(): Map<K, V> {
    val result = LinkedHashMap<K, Any>()

    entries.forEach {
        val value = it.value

        if (value != null) {
            result[it.key] = value
        }
    }

    // This unchecked cast holds because only non-null values were inserted; LinkedHashMap keeps
    // the source order.
    return result as Map<K, V>
}
