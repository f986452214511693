/*
 * Pairs a text value with the key version string that goes with it.
 */
package jp.co.weltalin.android.haas.core.model

data class EncodedText(val text: String, val keyVersion: String)
