/*
 * Fetches the opt-in flag by building a client for the fixed base URL on each call and sending the
 * token as a Bearer credential.
 */
package jp.co.weltalin.android.haas.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response

internal object OptInApi : OptInApiProtocol {
    private const val URL = "https://api.example/"

    /**
     * Callers pass the bare token, because the "Bearer " prefix is added here.
     */
    override fun getAsync(accessToken: String): Deferred<Response<OptinResponse>> {
        return ApiBuilder.build(URL).create(OptInApiProtocol::class.java).getAsync("Bearer $accessToken")
    }
}
