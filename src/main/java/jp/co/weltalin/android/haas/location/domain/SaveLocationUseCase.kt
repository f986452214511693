/*
 * Runs one location-saving pass and reports progress through the shared HaasSdkHaasState, which
 * the repository also receives. It sets EventStarted, then stops early with EventLimit or
 * LocationDisabled. Otherwise it asks the repository for locations, stores each list delivered to
 * the callback and sets EventSaved. It sets EventFinished once getData returns.
 */
package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.location.LIMIT_SEND_DATA_COUNT_PER_HOUR
import jp.co.weltalin.android.haas.location.data.SdkPreferences
import jp.co.weltalin.android.haas.location.data.repository.LocationRepository
import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState

/**
 * Use case that gets locations from the repository and saves them.
 *
 * @param context the context
 * @param state the state of Haas SDK
 * @see jp.co.weltalin.android.haas.core.domain.UseCase
 */
class SaveLocationUseCase(
    private val context: Context,
    private val state: HaasSdkHaasState
) : UseCase<Unit, Unit>() {

    companion object {
        private const val TAG = "SaveLocationUseCase"
    }

    private val repository = LocationRepository(context, state)
    private val preferences = SdkPreferences(context)

    override suspend fun execute(parameter: Unit) {
        SdkLog.debug(TAG, "get location...")
        state.changeStatus(HaasSaveStatusType.EventStarted)

        // Stops when the stored count has reached the cap; for example, with the count equal to
        // the limit, the status becomes EventLimit and no location is requested. Both early
        // returns skip EventFinished.
        val sendDataCount = preferences.sendDataCount
        if (sendDataCount >= LIMIT_SEND_DATA_COUNT_PER_HOUR) {
            state.changeStatus(HaasSaveStatusType.EventLimit)
            return
        }

        // Checked after the limit, so a capped run reports EventLimit even when location is off.
        if (!context.isLocationEnabled()) {
            state.changeStatus(HaasSaveStatusType.LocationDisabled)
            SdkLog.debug(TAG, "location disabled.")
            return
        }

        // Each list is added before EventSaved is set, so the Saved status follows storing the
        // data.
        repository.getData { list ->
            repository.addData(list)
            SdkLog.debug(TAG, "location got. size=${list.size}")

            state.changeStatus(HaasSaveStatusType.EventSaved)
        }

        state.changeStatus(HaasSaveStatusType.EventFinished)
        SdkLog.debug(TAG, "finished.")
    }

}
