package velvovik.feedback

import java.nio.ByteBuffer

/** Collects the audio of one recognition session and sends it as feedback when the session ends. */
interface FeedbackLogger {
    fun write(src: ByteBuffer)
    fun send()
}
