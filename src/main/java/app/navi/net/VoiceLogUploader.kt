/*
 * Posts each voice log result by sending the buffer's bytes and the params' request string to the
 * configured URL.
 */
package app.navi.net

import http.HttpClient
import app.navi.voicelog.VoiceLogParams

internal class VoiceLogUploader(
    private val httpClient: HttpClient,
    private val url: String
) : ResultCallback {

    override fun onResult(params: VoiceLogParams) {
        params.buffer.let {
            val data = ByteArray(it.limit())
            // Rewinding first makes the read run from index 0 up to the limit, whatever the
            // current position is.
            it.rewind()
            it.get(data)
            httpClient.postBytes(params.toApiRequest().toString(), url, data)
        }
    }
}
