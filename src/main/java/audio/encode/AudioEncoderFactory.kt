package audio.encode

import jp.co.weltalin.android.velvovik2.recognizer.vo.Codec
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate

/** Makes encoders of one codec; encodeUnit is the frame size in bytes. */
interface AudioEncoderFactory {
    val codec: Codec
    fun createEncoder(sampleRate: SampleRate, sampleBit: SampleBit, encodeUnit: Int): AudioEncoder2
}
