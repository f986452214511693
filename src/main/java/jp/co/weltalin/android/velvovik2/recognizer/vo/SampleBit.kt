/*
 * Pairs each sample bit depth with its bit count as value.
 */
package jp.co.weltalin.android.velvovik2.recognizer.vo

enum class SampleBit(val value: Int) {
    SampleBit8(8),
    SampleBit16(16)
}
