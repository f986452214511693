package voice

/** The error that the recognition API returns in a failed response body. */
data class VoiceApiError(val status: Int?, val code: String?, val message: String?)
