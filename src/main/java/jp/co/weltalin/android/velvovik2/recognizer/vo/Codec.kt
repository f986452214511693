/*
 * Pairs each audio codec with a string value; Lpcm's is "wav".
 */
package jp.co.weltalin.android.velvovik2.recognizer.vo

enum class Codec(val value: String) {
    Lpcm("wav"),
    Speex("speex"),
    Flac("flac")
}
