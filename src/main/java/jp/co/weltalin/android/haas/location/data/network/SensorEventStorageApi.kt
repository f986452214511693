package jp.co.weltalin.android.haas.location.data.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.location.model.SensorDataStorageSendData
import kotlinx.coroutines.Deferred
import retrofit2.Response

/**
 * The protocol path starts with a slash, so requests go to /api/v1/stream on this host.
 */
internal object SensorEventStorageApi : SensorEventStorageProtocol {
    /** URL. */
    private const val URL = "https://dsb.storage.example/"

    /**
     * The response body is Void, so callers learn only the status code and headers.
     */
    override fun send(json: SensorDataStorageSendData): Deferred<Response<Void>> =
        ApiBuilder.build(URL)
            .create(SensorEventStorageProtocol::class.java)
            .send(json = json)
}
