/*
 * Three kinds of word used by the karaoke hint code.
 */
package jp.co.weltalin.android.voice.ui.karaokehint

internal enum class WordType {
    NORMAL,
    DETECTED,
    PLACEHOLDER
}
