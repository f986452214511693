/*
 * Chooses whether audio plays alongside other media or mutes it.
 */
package jp.co.weltalin.android.velvovik2.recognizer.upstream

enum class AudioFocusMode {
    /**
     * 音声が他のマルチメディアと同時に再生されます
     */
    withPlay,

    /**
     * 音声再生中はメディア音声をミュートします
     */
    mute
}
