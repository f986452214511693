package voice

import http.HttpClient
import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.Velvovik2ApiCaller
import jp.co.weltalin.android.velvovik2.internal.utils.UserDevice

/**
 * Makes API callers for the recognition endpoint, each with its own HTTP session and the
 * device's user agent headers. The endpoint is a setting: the system property
 * "velvovik2.endpoint" when set, else [DEFAULT_URL].
 */
internal class VoiceApiCallerProvider(
    private val url: String = endpoint(),
    private val userDevice: UserDevice
) : ApiCallerFactory {

    override fun create(): Velvovik2ApiCaller =
        Velvovik2ApiCaller(HttpClient(UserAgentHeaders.buildHeaders(userDevice)), url)

    companion object {
        const val DEFAULT_URL = "https://recognizer.voice.example/SpeechService/v2/recognize"
        const val ENDPOINT_PROPERTY = "velvovik2.endpoint"

        fun endpoint(): String = System.getProperty(ENDPOINT_PROPERTY) ?: DEFAULT_URL
    }
}
