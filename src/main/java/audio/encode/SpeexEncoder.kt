/*
 * Encodes audio in fixed frames. encode passes input through a BufferRounder, whose carried-over
 * bytes make each instance hold state for one stream. It then cuts the frame-aligned result with
 * chunked and encodes every frame separately into one concatenated output buffer.
 */
package audio.encode

import java.nio.ByteBuffer
import jp.co.weltalin.android.velvovik.audiocodec.AudioEncoder
import jp.co.weltalin.android.velvovik2.recognizer.vo.Codec
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate
import kotlin.math.min

/**
 * Speexフレーム単位のエンコーダー。
 *
 * 渡された音声のデータ長がエンコーダーの定義するフレームサイズの倍数でない場合、
 * 過不足分をバッファリングしてフレームサイズひとつ分のデータが溜まるまで空のByteBufferを返す。
 *
 * @param frameSize エンコード時に分割するフレームのバイト数
 */
class SpeexEncoder internal constructor(
    private val encoder: AudioEncoder,
    private val frameSize: Int,
    private val bufferRounder: BufferRounder,
) : AudioEncoder2 {

    constructor(sampleRate: SampleRate, sampleBit: SampleBit, frameSize: Int) : this(
        AudioEncoder("speex", sampleRate.value),
        frameSize,
        BufferRounder(frameSize),
    )

    companion object {
        val factory = object : AudioEncoderFactory {
            override val codec = Codec.Speex

            override fun createEncoder(sampleRate: SampleRate, sampleBit: SampleBit, encodeUnit: Int): SpeexEncoder {
                return SpeexEncoder(sampleRate, sampleBit, encodeUnit)
            }
        }

        // Copies data into buffers of frameSize capacity, each flipped for reading, so 10 bytes
        // with frameSize 4 give buffers of 4, 4 and 2 bytes; the limit is restored after each
        // slice so the loop sees the rest.
        internal fun chunked(data: ByteBuffer, frameSize: Int): List<ByteBuffer> {
            val chain = mutableListOf<ByteBuffer>()
            data.mark()
            while (data.hasRemaining()) {
                val head = ByteBuffer.allocateDirect(frameSize)
                val laze = data.limit()
                // 1フレーム分だけ読み出す
                data.limit(data.position() + min(frameSize, data.remaining()))
                chain += head.apply { put(data).flip() }
                data.limit(laze)
            }
            // Going back to the mark leaves the position of data unchanged, and encode relies on
            // this when it sizes the output from rounded.remaining().
            data.reset()
            return chain
        }
    }

    override fun getCodec() = factory.codec

    override fun encode(src: ByteBuffer): ByteBuffer {
        val rounded = bufferRounder.roundToFrames(src)
        // An empty result means every byte went into the pending buffer of the rounder, so there
        // is nothing to encode yet.
        if (rounded.remaining() == 0) {
            return rounded
        }
        val bytes = chunked(rounded, frameSize)
        val encoded = ByteBuffer.allocateDirect(rounded.remaining())
        for (byte in bytes) {
            encoded.put(
                ByteBuffer.allocateDirect(byte.limit()).apply { encoder.encode(this, byte) }
            )
        }
        // Flipping makes the returned buffer readable from 0 to the total number of bytes the
        // frames wrote.
        return encoded.apply { flip() }
    }

    override fun release() = encoder.release()
}
