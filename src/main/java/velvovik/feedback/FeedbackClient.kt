/*
 * Builds one upload session per utterance: each createSession call returns a new
 * SpeechUploadSession that shares this client's endpoint and device, taking the utterance's sample
 * rate, id and byte size for its buffer.
 */
package velvovik.feedback

import jp.co.weltalin.android.velvovik2.internal.utils.UserDevice
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate

class FeedbackClient(
    private val url: String = URL,
    private val userDevice: UserDevice
    ):
    FeedbackLoggerFactory {
        override fun createSession(
            sampleRate: SampleRate,
            uttId: String,
            size: Int
        ): FeedbackLogger {
           return SpeechUploadSession(
               url = url,
               sampleRate = sampleRate,
               uttId = uttId,
               size = size,
               userDevice = userDevice
           )
        }
    companion object {
        /**
         * Endpoint used when no url is passed to the constructor.
         */
        private const val URL = "https://feedback.voice.example/SpeechService/v3/feedback"
    }
}
