package jp.co.weltalin.android.haas.location.data.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.location.model.SecureSendData
import kotlinx.coroutines.Deferred
import retrofit2.Response

/**
 * Secure Data Storage Data Store Api.
 */
internal object SecureSendApi : SecureSendApiProtocol {
    /** URL. */
    private const val URL = "https://sdsb.api.example/api/v1/stream"

    /**
     * build is called on every send. The protocol path starts with a slash, so Retrofit keeps only
     * the host of URL and replaces its path.
     */
    override fun send(
        json: SecureSendData,
        accessToken: String?,
        telvevel: String,
        acookie: String?
    ): Deferred<Response<Map<String, String>>> =
        ApiBuilder.build(URL)
            .create(SecureSendApiProtocol::class.java)
            .send(
                json = json,
                accessToken = accessToken?.let { "Bearer $it" },
                telvevel = telvevel,
                acookie = acookie
            )
}
