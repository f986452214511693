/*
 * Adapts an AudioRecorder into an AudioStream. start() registers a callback whose onData copies
 * each captured chunk into a RingBuffer and then forwards it to the optional public listener, and
 * read() drains that ring buffer. Recorder errors are stored in a volatile field and rethrown by
 * the next read, so failures raised on the recorder's callback reach the reading thread.
 */
package app.voice2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.audio.AudioFocusHelper
import app.audio.AudioListener
import app.audio.AudioRecorder
import app.audio.RingBuffer
import app.util2.AudioUtils
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService

open class RecordingAudioStream(
        private val context: Context,
        private val voiceRecorder: AudioRecorder,
        private val buffer: RingBuffer = createBuffer(voiceRecorder.audioConfig),
        override var onOpened: () -> Unit = {},
        override var onClosed: () -> Unit = {}
) : AudioStream {

    constructor(context: Context, audioConfig: AudioConfig, executorService: ExecutorService, buffer: RingBuffer?) : this(
        context,
        AudioRecorder(audioConfig = audioConfig, executor = executorService, audioFocusController = AudioFocusHelper(context)),
        buffer ?: createBuffer(audioConfig)
    )

    companion object {
        // Capacity comes from AudioUtils.computeBufferSize with 20_000 in the slot where
        // AudioConfig passes pitchTime.
        private fun createBuffer(audioConfig: AudioConfig): RingBuffer {
            return RingBuffer.allocate(
                AudioUtils.computeBufferSize(audioConfig.sampleRate.value, audioConfig.sampleBit.value, 20_000)
            )
        }

        fun hasRecordPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        }
    }

    var listener: AudioListener? = null
    @Volatile
    private var error: Throwable? = null

    override val format: AudioStream.Format = AudioStream.Format(voiceRecorder.audioConfig.sampleRate, voiceRecorder.audioConfig.sampleBit)

    override fun read(dist: ByteBuffer, offset: Int, length: Int): Int {
        // Copied to a local so the null check and the throw act on a single read of the volatile
        // field.
        val error = this.error
        if (error != null) {
            throw error
        }
        return buffer.reader.read(dist)
    }

    override fun close() {
        // The recorder is stopped first, so onClosed runs after capture has been asked to end.
        voiceRecorder.stop()
        super.close()
    }

    override fun start(): AudioStream {
        voiceRecorder.start(object : AudioListener {
            override fun onStart() {
                listener?.onStart()
            }

            override fun onData(buf: ByteBuffer, min: Int) {
                (buf as Buffer).limit(min)
                buffer.write(buf)
                (buf as Buffer).rewind()
                listener?.onData(buf, min)
            }

            override fun onStop() {
                listener?.onStop()
            }

            override fun onError(t: Throwable) {
                // The error is stored before notifying, so a read triggered by the listener
                // already throws it.
                error = t
                listener?.onError(t)
            }
        })
        // onOpened fires only after the recorder has been started with the callback above.
        return super.start()
    }

    override fun skip(count: Int) {
        buffer.reader.seek(-count)
    }

    override fun checkPermission() {
        if (!hasRecordPermission(context)) {
            // Throws IllegalStateException when RECORD_AUDIO is not granted. start() performs no
            // such check itself.
            throw IllegalStateException()
        }
    }

}
