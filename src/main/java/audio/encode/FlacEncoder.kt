/*
 * Wraps an AudioEncoder built with the name "flac" and the sample rate as an AudioEncoder2, with a
 * factory that reports Codec.Flac and builds a new encoder on each request.
 */
package audio.encode

import java.nio.ByteBuffer
import jp.co.weltalin.android.velvovik.audiocodec.AudioEncoder
import jp.co.weltalin.android.velvovik2.recognizer.vo.Codec
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate

class FlacEncoder(
    private val encoder: AudioEncoder
) : AudioEncoder2 {

    constructor(sampleRate: SampleRate, sampleBit: SampleBit) : this(
        AudioEncoder("flac", sampleRate.value)
    )

    companion object {
        val factory = object : AudioEncoderFactory {
            override val codec = Codec.Flac

            override fun createEncoder(
                sampleRate: SampleRate,
                sampleBit: SampleBit,
                encodeUnit: Int
            ) =
                FlacEncoder(sampleRate, sampleBit)
        }
    }

    override fun getCodec(): Codec = factory.codec

    /**
     * Each call allocates an output buffer as large as src.limit() and passes it with the source
     * to the wrapped encoder, then returns it as that encoder leaves it.
     */
    override fun encode(src: ByteBuffer): ByteBuffer =
        ByteBuffer.allocateDirect(src.limit()).also { encoder.encode(it, src) }

    override fun release() = encoder.release()
}
