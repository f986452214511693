/*
 * Collects raw audio for one utterance in a fixed-size direct buffer, then encodes it and hands it
 * to a result callback. write appends each source buffer in full, and send encodes what was
 * written, passes it on and clears the buffer for the next round.
 */
package velvovik.feedback

import app.navi.net.ResultCallback
import app.navi.net.VoiceLogUploader
import http.HttpClient
import app.navi.voicelog.VoiceLogParams
import audio.encode.AudioEncoder2
import audio.encode.FlacEncoder
import java.nio.ByteBuffer
import jp.co.weltalin.android.velvovik2.internal.utils.UserDevice
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate
import voice.UserAgentHeaders

class SpeechUploadSession(
    private val apiCaller: ResultCallback,
    private val sampleRate: SampleRate,
    private val uttId: String,
    private val encoder: AudioEncoder2,
    size: Int,
    private val buffer: ByteBuffer = ByteBuffer.allocateDirect(size),
    ): FeedbackLogger {
    /**
     * Uses a VoiceLogUploader over an HttpClient with user-agent headers as the callback, and FLAC
     * encoding with 16-bit samples.
     */
    constructor(
        url: String,
        sampleRate: SampleRate,
        uttId: String,
        size: Int,
        userDevice: UserDevice
    ):this(
            apiCaller = VoiceLogUploader(
                HttpClient(
                    headers = UserAgentHeaders.buildHeaders(userDevice)
                ),
                url
            ),
            sampleRate = sampleRate,
            uttId = uttId,
            encoder = FlacEncoder(
                sampleRate = sampleRate,
                sampleBit = SampleBit.SampleBit16
            ),
            size = size
        )
    override fun send() {
        // Flip sets the limit to the bytes written and the position to zero, so only written audio
        // is encoded.
        buffer.flip()
        val param = VoiceLogParams(
            encoder.encode(buffer),
            encoder.getCodec(),
            sampleRate,
            uttId
        )
        apiCaller.onResult(param)
        buffer.clear()
    }

    override fun write(src: ByteBuffer) {
        // Rewinding copies src from its start whatever its position; put throws
        // BufferOverflowException when less space remains than src holds.
        src.rewind()
        buffer.put(src)
    }

}
