/*
 * Saves a string map into a Bundle as one "key=value," string and reads it back.
 */
package jp.co.weltalin.android.haas.util

import android.os.Bundle

fun Bundle.getStringMap(key: String, defaultValue: Map<String, String>): Map<String, String> {
    val savedString = getString(key) ?: return defaultValue

    var map = mutableMapOf<String, String>()

    savedString.split(",").forEach {
        val kv = it.split("=")
        // Segments without exactly one "=" are dropped, such as the empty tail after the last
        // comma, so keys or values containing "=" or "," don't survive.
        if (kv.size == 2) {
            map.put(kv[0], kv[1])
        }
    }

    return map.toMap()
}

fun Bundle.putStringMap(key: String, value: Map<String, String>) {
    var savedString = ""

    value.forEach {
        savedString += "${it.key}=${it.value},"
    }

    putString(key, savedString)
}
