/*
 * Sends check-in create, update and delete requests to one fixed base URL. Each method calls
 * ApiBuilder.build, creates a CheckInApiProtocol implementation from it and forwards its arguments
 * unchanged, returning the Deferred without awaiting it.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response

/**
 * Implements the same interface it delegates to, so callers can hold it as a CheckInApiProtocol.
 */
internal object CheckInApi : CheckInApiProtocol {
    private const val URL = "https://sv-experiment.example/v1"
    override fun postAsync(
        appId: String,
        params: CheckInApiPostParameter
    ): Deferred<Unit> {
        // Unlike put and delete, the result is a bare Deferred<Unit>, so callers get no Response
        // and no status code.
        return ApiBuilder.build(URL)
            .create(CheckInApiProtocol::class.java)
            .postAsync(
                appId = appId,
                params = params
            )
    }

    /**
     * The check-in to update is chosen by uuid in the path; appId goes in the query string.
     */
    override fun putAsync(
        uuid: String,
        appId: String,
        params: CheckInApiPutParameter
    ): Deferred<Response<Unit>> {
        return ApiBuilder.build(URL)
            .create(CheckInApiProtocol::class.java)
            .putAsync(
                uuid = uuid,
                appId = appId,
                params = params
            )
    }

    /**
     * Takes the same uuid and appId as put, but sends a CheckInApiDeleteParameter as the body.
     */
    override fun deleteAsync(
        uuid: String,
        appId: String,
        params: CheckInApiDeleteParameter
    ): Deferred<Response<Unit>> {
        return ApiBuilder.build(URL)
            .create(CheckInApiProtocol::class.java)
            .deleteAsync(
                uuid = uuid,
                appId = appId,
                params = params
            )
    }
}
