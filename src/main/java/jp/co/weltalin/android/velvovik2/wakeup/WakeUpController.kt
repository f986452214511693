/*
 * Wraps an AudioStream and hooks its open and close events to the pause and resume callbacks.
 * After start, opening the stream calls pause and arms close to call resume. registerStopCallbacks
 * instead makes any close call resume.
 */
package jp.co.weltalin.android.velvovik2.wakeup

import app.voice2.AudioStream
import java.nio.ByteBuffer

internal class WakeUpController(
    private val dataSource: AudioStream,
    private val pause: () -> Unit,
    private val resume: () -> Unit
) {

    val format = dataSource.format

    private fun registerStartCallbacks() {
        // Before the stream opens, close does nothing; only an open arms resume, so pause and
        // resume come in pairs.
        dataSource.onOpened = {
            pause.invoke()
            dataSource.onClosed = {
                resume.invoke()
            }
        }
        dataSource.onClosed = { }
    }

    fun setParameter(vadWindowMs: Int) {
        dataSource.skip(vadWindowMs)
    }

    fun close() {
        dataSource.close()
    }

    /**
     * 音声認識停止時に呼ばれるようにコールバックを登録します
     */
    fun registerStopCallbacks() {
        dataSource.onClosed = { resume.invoke() }
        dataSource.onOpened = { }
    }

    fun start() {
        dataSource.start()
        registerStartCallbacks()
    }

    /**
     * 録音された音声を読み取ります
     * @param packetSize 読み取り音声のパケットサイズ
     * @return 取得された音声のバッファ
     * @see app.voice2.AudioStream.readBuffer
     */
    fun readBuffer(packetSize: Int): ByteBuffer {
        return dataSource.readBuffer(packetSize)
    }
}
