/*
 * An unchecked exception carrying an integer code; as a data class, two instances with the same
 * code compare equal.
 */
package jp.co.weltalin.android.velvovik2.internal.recorder

internal data class AudioRecordException internal constructor(val code: Int) : RuntimeException()
