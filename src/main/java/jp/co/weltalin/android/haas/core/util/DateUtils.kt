/*
 * Formats epoch-millisecond timestamps as "yyyy/MM/dd HH:mm" text, singly or per list element.
 */
package jp.co.weltalin.android.haas.core.util

import android.text.format.DateFormat

internal fun Long.toDateString(): String =
    DateFormat.format("yyyy/MM/dd HH:mm", this).toString()

internal fun List<Long>.toDateString(): List<String> =
    this.map(Long::toDateString)
