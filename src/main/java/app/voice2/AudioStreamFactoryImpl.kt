/*
 * Creates RecordingAudioStream instances that share one single-thread executor, this factory's
 * AudioConfig and, when given, one RingBuffer. With null, each stream gets its own buffer.
 */
package app.voice2

import android.content.Context
import app.audio.RingBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AudioStreamFactoryImpl(
    private val context: Context,
    private val audioConfig: AudioConfig = AudioConfig(),
    private val buffer: RingBuffer? = null
) : VoiceRecognizerFactory {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun create(): AudioStream {
        return RecordingAudioStream(context, audioConfig, executor, buffer)
    }

}
