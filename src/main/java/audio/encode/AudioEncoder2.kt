package audio.encode

import java.nio.ByteBuffer
import jp.co.weltalin.android.velvovik2.recognizer.vo.Codec

/** Encodes PCM audio for the voice servers. */
interface AudioEncoder2 {
    fun getCodec(): Codec
    fun encode(src: ByteBuffer): ByteBuffer
    fun release()
}
