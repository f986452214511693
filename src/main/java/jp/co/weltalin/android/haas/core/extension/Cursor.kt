/*
 * Reads a Long or String by column name, looking up the column index on every call.
 */
package jp.co.weltalin.android.haas.core.extension

import android.annotation.SuppressLint
import android.database.Cursor

@SuppressLint("Range")
internal fun Cursor.getLong(columnName: String): Long {
    return getLong(getColumnIndex(columnName))
}

@SuppressLint("Range")
internal fun Cursor.getString(columnName: String): String {
    return getString(getColumnIndex(columnName))
}
