/*
 * Deletes or reassigns an existing check-in point through CheckInApi, awaiting the response and
 * reducing the outcome to a Boolean. Any Throwable is logged under NetworkPointDataSource's tag
 * and reported as false, so neither function throws to its caller.
 */
@file:JvmName("NetworkPointDataSourceKt")

package jp.co.weltalin.android.haas.storevisit.checkin.data.repository

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.data.network.CheckInApi
import jp.co.weltalin.android.haas.storevisit.checkin.data.network.CheckInApiDeleteParameter
import jp.co.weltalin.android.haas.storevisit.checkin.data.network.CheckInApiPutParameter
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType

/**
 * ポイントデータを削除する。
 *
 * @param uuid チェックイン地点のID
 * @param cassette カセット
 */
suspend fun removeData(uuid: String, cassette: CassetteType): Boolean {
    return try {
        val access = "YOUR_APP_ID"
        val response = CheckInApi.deleteAsync(uuid, access, CheckInApiDeleteParameter(cassette.value)).await()
        // A 404 also counts as success, so removing a point that the server no longer holds still
        // returns true and the caller can treat it as gone.
        response.isSuccessful || response.code() == 404
    } catch (e: Throwable) {
        SdkLog.warn(NetworkPointDataSource.TAG, "request failed.", e)
        false
    }
}

/**
 * ポイントデータを更新する。
 *
 * @param uuid チェックイン地点のID
 * @param newGid 新しい店舗ID
 * @param cassette カセット
 */
suspend fun updateData(uuid: String, newGid: String, cassette: CassetteType): Boolean {
    return try {
        val access = "YOUR_APP_ID"
        val response =
            CheckInApi.putAsync(
                uuid,
                access,
                CheckInApiPutParameter(
                    gid = newGid,
                    cassette = cassette.value
                )
            ).await()
        // Unlike removeData, every unsuccessful status here, 404 included, returns false, so
        // updating a point the server does not know is reported as failure.
        response.isSuccessful
    } catch (e: Throwable) {
        SdkLog.warn(NetworkPointDataSource.TAG, "request failed.", e)
        false
    }
}
