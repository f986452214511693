package velvovik.feedback

import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate

/** Makes one FeedbackLogger per session, with a buffer of size bytes. */
interface FeedbackLoggerFactory {
    fun createSession(sampleRate: SampleRate, uttId: String, size: Int): FeedbackLogger
}
