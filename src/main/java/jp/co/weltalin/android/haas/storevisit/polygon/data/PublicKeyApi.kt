/*
 * Fetches the public key. Each getKeyAsync call builds a client for URL through ApiBuilder,
 * creates the PublicKeyApiProtocol service and returns its pending response.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.storevisit.polygon.model.PublicKeyData
import kotlinx.coroutines.Deferred
import retrofit2.Response

object PublicKeyApi : PublicKeyApiProtocol {
    override fun getKeyAsync(): Deferred<Response<PublicKeyData>> = ApiBuilder.build(URL).create(PublicKeyApiProtocol::class.java)
        .getKeyAsync()

    private const val URL = "https://public-key.example/"
}
