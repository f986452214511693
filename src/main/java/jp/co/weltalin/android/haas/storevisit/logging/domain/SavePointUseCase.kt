/*
 * Drives one round of point saving and reports each stage to the HaasSdkSvState passed in. It
 * reports a start status, then stops early when the send counter has reached 300 or location is
 * off. Otherwise it fetches the myspot list with the caller's access token and feeds it to
 * PointRepository.getData. Each emitted item is stored through addData, and a finished status
 * follows once collection ends.
 */
package jp.co.weltalin.android.haas.storevisit.logging.domain

import android.annotation.SuppressLint
import android.content.Context

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveStatusType
import jp.co.weltalin.android.haas.storevisit.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.logging.data.repository.MyspotRepository
import jp.co.weltalin.android.haas.storevisit.logging.data.repository.PointRepository

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.take

/**
 * Point保存処理の主なフローを制御する
 */
class SavePointUseCase(
        @SuppressLint("StaticFieldLeak") private val context: Context,
        private val state: HaasSdkSvState) : UseCase<SavePointUseCaseParameter, Unit>() {

    private val pointRepository = PointRepository(context, state)
    private val myspotRepository = MyspotRepository(context)
    private val preference = SdkPreferences(context)

    override suspend fun execute(parameter: SavePointUseCaseParameter) {
        SdkLog.debug(TAG, "execute")

        state.changeStatus(SvSaveStatusType.EventStarted)

        val sendDataCount = preference.sendDataCount
        // This counter is the one SendPointUseCase increments after each successful send, so once
        // 300 points have been sent, saving stops too.
        if (sendDataCount >= 300) {
            state.changeStatus(SvSaveStatusType.EventLimit)
            return
        }

        if (!context.isLocationEnabled()) {
            // 位置情報が無効の場合は、処理を継続しない
            state.changeStatus(SvSaveStatusType.LocationDisabled)
            SdkLog.debug(TAG, "location disabled.")
            return
        }

        val accessToken = parameter.accessToken
        val myspotList = myspotRepository.getMyspot(accessToken)

        // take(SENSOR_SAVE_COUNT) cancels the flow after 10 emissions, so one run stores at most
        // 10 points; a flow that completes earlier simply ends the loop sooner.
        pointRepository.getData(myspotList).take(SENSOR_SAVE_COUNT).collect {
            val historyId = pointRepository.addData(it)

            // Every stored item refreshes the last-saved time and reports a saved status, so these
            // happen up to 10 times per run.
            SdkPreferences(context).lastSavedTimestamp = System.currentTimeMillis()
            SdkLog.debug(TAG, "data saved. historyId=$historyId")
            state.changeStatus(SvSaveStatusType.EventSaved)
        }

        state.changeStatus(SvSaveStatusType.EventFinished)
        SdkLog.debug(TAG, "finished")
    }

    companion object {
        private const val TAG = "SavePointUseCase"
        val SENSOR_SAVE_COUNT = 10
    }
}
