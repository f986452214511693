/*
 * Delivers volume levels: the helper switches the buffer to little-endian, rewinds it, and passes
 * its RMS to onVolumeChanged.
 */
package jp.co.weltalin.android.velvovik2.recognizer

import app.audio.AudioLevelCalculator
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun interface VolumeListener {
    fun onVolumeChanged(volume: Double)

    companion object {
        internal fun VolumeListener.notifyVolumeChanged(src: ByteBuffer) {
            onVolumeChanged(AudioLevelCalculator.computeRms(src.order(ByteOrder.LITTLE_ENDIAN).apply { rewind() }))
        }
    }
}
