/*
 * Runs one send cycle in two passes: legacy location rows are posted unless the hourly send
 * counter has reached its cap, then the cache cleanup runs and secured rows are posted with the
 * caller's service key and token. Each step reports progress through the shared state object,
 * which the repository also receives. The counter in preferences grows by the number of legacy
 * rows posted. Legacy rows are deleted only after their post returns, and secured rows only after
 * the post reports acceptance.
 */
package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.LIMIT_SEND_DATA_COUNT_PER_HOUR
import jp.co.weltalin.android.haas.location.data.SdkPreferences
import jp.co.weltalin.android.haas.location.data.repository.LocationRepository
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSecureSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType

internal class SendLocationUseCase(
    context: Context,
    private val state: HaasSdkHaasState
) : UseCase<SendLocationUseCaseParameter, Unit>() {

    private val repository = LocationRepository(context, state)
    private val preferences = SdkPreferences(context)

    override suspend fun execute(parameter: SendLocationUseCaseParameter) {

        state.changeStatus(HaasSendStatusType.EventStarted)

        // 送信件数が上限に達していたら送信しない
        if (preferences.sendDataCount >= LIMIT_SEND_DATA_COUNT_PER_HOUR) {
            state.changeStatus(HaasSendStatusType.EventLimit)
            // Returning here ends execute entirely, so the secure pass below is skipped too while
            // the cap is reached.
            return
        }

        SdkLog.debug(TAG, "send location...")
        val locations = repository.getLocalData()
        if (locations.isEmpty()) {
            SdkLog.debug(TAG, "It's okay. No data to send")
            state.changeStatus(HaasSendStatusType.DataEmpty)
        } else {
            // If this call throws, nothing below runs: the status stays at EventStarted, the
            // counter is not raised and the rows stay stored.
            repository.postLegacyData(locations)

            SdkLog.debug(TAG, "sent.")
            state.changeStatus(HaasSendStatusType.EventSent)

            // 送信できたら送信件数に計上する
            preferences.sendDataCount += locations.size

            SdkLog.debug(TAG, "delete location...")
            // Deletes only the rows read above, so rows stored during the post remain for the next run.
            val count = repository.deleteData(locations)
            SdkLog.debug(TAG, "data deleted : $count")
            state.changeStatus(HaasSendStatusType.EventFinished)
        }

        // The secure pass runs whether the legacy pass posted rows or found none.
        state.changeStatus(HaasSecureSendStatusType.EventStarted)

        // The cleanup runs before the read, so the list below holds only what the cleanup left.
        repository.deleteExpiredCache()
        val securedLocations = repository.getLocalSecuredData()
        if (securedLocations.isEmpty()) {
            SdkLog.debug(TAG, "It's okay. No data to send for secure route")
            state.changeStatus(HaasSecureSendStatusType.DataEmpty)
            return
        }
        // accessToken may be null and is passed on unchanged.
        val accepted = repository.postData(
            securedLocations,
            parameter.serviceKey,
            parameter.accessToken
        )
        // Rows that the stream refused stay stored for the next run.
        if (!accepted) return
        SdkLog.debug(TAG, "sent secure data.")
        state.changeStatus(HaasSecureSendStatusType.EventSent)

        SdkLog.debug(TAG, "delete sent secure data...")
        // Deletes by the same list that was posted, not by a fresh read.
        val securedCount = repository.deleteBySent(securedLocations)
        SdkLog.debug(TAG, "secure data deleted : $securedCount")
        state.changeStatus(HaasSecureSendStatusType.EventFinished)
    }

    companion object {
        private const val TAG = "SendLocationUseCase"
    }
}
