/*
 * Computes the root-mean-square level of a buffer read as 16-bit samples, returning 0.0 when it
 * holds none.
 */
package app.audio

import java.nio.ByteBuffer

/**
 * 音声レベルの計算処理を行うクラス。
 */
object AudioLevelCalculator {
    /**
     * RMSのlevel変数を返す
     */
    fun computeRms(buffer: ByteBuffer): Double {
        val sbuf = buffer.asShortBuffer()
        if (sbuf.limit() == 0) {
            return 0.0
        }
        var total = 0.0
        for (i in 0 until sbuf.limit()) {
            total += Math.pow(sbuf[i].toDouble(), 2.0)
        }
        return Math.sqrt(total / sbuf.limit())
    }
}
