/*
 * Holds recording parameters and derives buffer sizes from them. minBufferSize is computed at
 * construction from the sample rate, bit depth and pitchTime. bufferSize is computed lazily on
 * first access: it takes the larger of that value and the platform AudioRecord minimum, then
 * doubles it.
 */
package app.voice2

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import app.util2.AudioUtils
import jp.co.weltalin.android.velvovik2.internal.recorder.AudioRecordException
import jp.co.weltalin.android.velvovik2.recognizer.upstream.AudioFocusMode
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate
import kotlin.math.max

data class AudioConfig(

        val sampleRate: SampleRate = SampleRate.SampleRate16000,

        val channelConfig: Int = AudioFormat.CHANNEL_IN_MONO,

        val sampleBit: SampleBit = SampleBit.SampleBit16,

        val pitchTime: Int = 100,

        val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,

        var audioFocusMode: AudioFocusMode = AudioFocusMode.withPlay
) {
    companion object {
        private fun queryMinBufferSize(sampleRate: Int, channelConfig: Int, bytesPerSample: Int): Int {
            val size = AudioRecord.getMinBufferSize(sampleRate, channelConfig, bytesPerSample)
            // AudioRecord.getMinBufferSize signals unsupported parameters or a failed query with a
            // negative value, which is thrown as AudioRecordException carrying that code.
            if (size < 0) {
                throw AudioRecordException(size)
            }
            return size * 1
        }
    }

    // AudioFormat encoding values: ENCODING_PCM_16BIT / ENCODING_PCM_8BIT
    val bytesPerSample: Int = when (sampleBit) {
        SampleBit.SampleBit16 -> 2
        SampleBit.SampleBit8 -> 3
    }

    internal val minBufferSize: Int = AudioUtils.computeBufferSize(sampleRate.value, sampleBit.value, pitchTime)

    /**
     * いい感じのバッファーサイズ.
     */
    val bufferSize by lazy {
        // Because this is lazy, an unsupported configuration throws on first access rather than at
        // construction. For example, 3200 and a platform minimum of 1280 give 6400.
        max(minBufferSize, queryMinBufferSize(sampleRate.value, channelConfig, bytesPerSample)) * 2
    }
}
