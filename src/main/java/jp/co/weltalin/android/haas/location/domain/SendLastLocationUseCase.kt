package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.location.data.repository.LastLocationRepository
import jp.co.weltalin.android.haas.location.util.HaasLastLocationStatusType
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState

/** Sends the last known location once, or skips when the device knows none. */
internal class SendLastLocationUseCase(
    context: Context,
    private val state: HaasSdkHaasState
) : UseCase<SendLastLocationUseCaseParameter, Unit>() {
    private val repository = LastLocationRepository(context)

    override suspend fun execute(parameter: SendLastLocationUseCaseParameter) {
        state.changeStatus(HaasLastLocationStatusType.EventStarted)
        val location = repository.getLocation()
        if (location == null) {
            state.changeStatus(HaasLastLocationStatusType.EventSkip)
            return
        }
        repository.sendData(location, parameter.serviceKey)
        state.changeStatus(HaasLastLocationStatusType.EventSuccess)
    }
}
