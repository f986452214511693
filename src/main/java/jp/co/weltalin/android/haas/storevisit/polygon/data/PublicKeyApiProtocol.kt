/*
 * Retrofit contract with one GET of /pubkey.json. Callers await the Deferred to get the HTTP
 * response carrying PublicKeyData.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import jp.co.weltalin.android.haas.storevisit.polygon.model.PublicKeyData
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET

interface PublicKeyApiProtocol {
    @GET("/pubkey.json")
    fun getKeyAsync(): Deferred<Response<PublicKeyData>>
}
