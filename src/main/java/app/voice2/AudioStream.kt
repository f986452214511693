/*
 * Defines a pull-based PCM source with open and close hooks. start() fires onOpened and returns
 * the stream for chaining, and close() fires onClosed. Overrides reach these hooks only by calling
 * super.
 */
package app.voice2

import java.io.Closeable
import java.nio.Buffer
import java.nio.ByteBuffer
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate

interface AudioStream : Closeable {

    var onOpened: () -> Unit
    var onClosed: () -> Unit

    val format: Format

    fun read(dist: ByteBuffer, offset: Int, length: Int): Int
    /**
     * Position is reset to 0 and limit is set to the count returned, so a 100-byte read into size
     * 320 leaves exactly 100 readable bytes.
     */
    fun readBuffer(size: Int): ByteBuffer {
        val buffer = ByteBuffer.allocateDirect(size)
        val readSize = read(buffer, 0, size)
        (buffer as Buffer).position(0)
        (buffer as Buffer).limit(readSize)
        return buffer
    }

    override fun close() {
        onClosed.invoke()
    }

    fun start(): AudioStream {
        onOpened.invoke()
        return this
    }

    fun skip(count: Int)

    fun checkPermission()

    class Format(
            val sampleRate: SampleRate,
            val sampleBit: SampleBit
    )

}
