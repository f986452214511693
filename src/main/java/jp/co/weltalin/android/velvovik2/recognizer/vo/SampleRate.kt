/*
 * Pairs each sample rate entry with its Int value, 8000 or 16000.
 */
package jp.co.weltalin.android.velvovik2.recognizer.vo

enum class SampleRate(val value: Int) {

    SampleRate8000(8000),
    SampleRate16000(16000);

    companion object {}
}
