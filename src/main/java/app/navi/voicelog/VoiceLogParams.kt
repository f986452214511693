/*
 * Holds a recorded voice buffer along with its codec, sample rate and utterance id. It turns these
 * into a feedback request whose subtype is the codec value.
 */
package app.navi.voicelog

import java.nio.ByteBuffer

import jp.co.weltalin.android.velvovik2.recognizer.vo.Codec
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate

data class VoiceLogParams(
    val buffer: ByteBuffer,
    private val codec: Codec,
    private val sampleRate: SampleRate?,
    private val uttId: String?
) {

    fun toApiRequest(): ApiRequest {
        // A null utterance id or sample rate is dropped from the request string by ApiRequest.
        return ApiRequest(
            type = "feedback",
            subtype = codec.value,
            args = mapOf(
                "utt_id" to uttId,
                "r" to sampleRate?.value
            )
        )
    }
}
