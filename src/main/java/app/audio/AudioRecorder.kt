/*
 * Runs an AudioRecord capture on an executor thread and passes each filled buffer to an
 * AudioListener until stop() cancels the task or a read fails. start() and stop() synchronize on
 * the recorder. Inside the Runnable lambda, `this` is also the recorder, so the worker takes that
 * same lock before each delivery and when it clears task. Audio focus is requested only in mute
 * mode, while stop() always abandons it.
 */
package app.audio

import android.media.AudioRecord
import app.voice2.AudioConfig
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import jp.co.weltalin.android.velvovik2.internal.recorder.AudioRecordException
import jp.co.weltalin.android.velvovik2.recognizer.upstream.AudioFocusMode

/**
 * AudioRecordのラッパー。非同期でAudioRecordを読み出しする
 */
class AudioRecorder(val audioConfig: AudioConfig = AudioConfig(),
        private val audioRecordFactory: AudioRecordFactory = DefaultAudioRecordFactory,
        private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
        private val audioFocusController: AudioFocusHelper) {

    /**
     * Non-null from submission until stop() or the worker's own cleanup. While it is set, start()
     * returns without doing anything.
     */
    private var task: Future<*>? = null

    @Synchronized
    fun start(listener: AudioListener?) {
        if (task !== null) {
            return
        }
        if (audioConfig.audioFocusMode === AudioFocusMode.mute) {
            audioFocusController.requestFocus()
        }
        var self: Future<*>? = null
        // self is captured before it is assigned. The worker's cleanup needs the lock this
        // synchronized method holds, so it cannot compare task against self until start() has
        // returned and self is set.
        self = executor.submit(Runnable {
            try {
                val record = audioRecordFactory.createAudioRecord(audioConfig)
                try {
                    if (record.state == AudioRecord.STATE_UNINITIALIZED) {
                        listener?.onError(AudioRecordException(record.state))
                        return@Runnable
                    }
                    record.startRecording()
                    listener?.onStart()
                    // One buffer is reused for every read, so a listener must consume or copy it
                    // inside onData before the next read overwrites it.
                    val buf = ByteBuffer.allocateDirect(audioConfig.minBufferSize)
                    while (!Thread.interrupted()) {
                        buf.clear()
                        val size = record.read(buf, audioConfig.minBufferSize)
                        // A zero-byte read delivers nothing and simply loops again. Negative sizes
                        // are AudioRecord error codes.
                        if (size > 0) {
                            val isEnable = synchronized(this) {
                                // Data is delivered only while the recording has not been stopped
                                if (task !== null && !Thread.interrupted()) {
                                    listener?.onData(buf, size)
                                    true
                                } else {
                                    false
                                }
                            }
                            if (!isEnable) {
                                break
                            }
                        }
                        if (size < 0) {
                            listener?.onError(AudioRecordException(size))
                            return@Runnable
                        }
                    }
                    record.stop()
                    listener?.onStop()
                } finally {
                    record.release()
                    // Cleared on every exit, including errors, so a later start() is not ignored.
                    // A task that has since been replaced by a newer start() is left alone.
                    synchronized(this) {
                        if (task === self) {
                            task = null
                        }
                    }
                }
            } catch (t: Throwable) {
                listener?.onError(t)
            }
        })
        task = self
    }

    @Synchronized
    fun stop() {
        task?.cancel(true)
        task = null
        audioFocusController.abandonFocus()
    }
}
