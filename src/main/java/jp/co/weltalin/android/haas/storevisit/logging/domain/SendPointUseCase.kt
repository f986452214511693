/*
 * Runs one upload pass. After the 300-send limit check, it prunes stored points and loads the
 * unsent ones between one day ago and now. Points with neither Wi-Fi nor BLE readings are dropped.
 * Those with Wi-Fi pass through MomentExtractor, and those without are appended after its result
 * unchanged. At most 12 points are then sent in order, and the first failure ends the pass with an
 * error status.
 */
package jp.co.weltalin.android.haas.storevisit.logging.domain

import android.content.Context

import java.util.Date
import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendStatusType
import jp.co.weltalin.android.haas.storevisit.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.logging.data.repository.PointRepository
import jp.co.weltalin.storevisit.moment.MomentExtractor

/**
 * Point送信処理の主なフローを制御する
 */
class SendPointUseCase(context: Context, private val state: HaasSdkSvState) :
    UseCase<SendPointUseCaseParameter, Unit>() {

    private val pointRepository = PointRepository(context, state)
    private val preference = SdkPreferences(context)

    override suspend fun execute(parameter: SendPointUseCaseParameter) {
        SdkLog.debug(TAG, "execute")
        state.changeStatus(SvSendStatusType.EventStarted)

        val sendDataCount = preference.sendDataCount
        if (sendDataCount >= 300) {
            state.changeStatus(SvSendStatusType.EventLimit)
            return
        }

        val now = System.currentTimeMillis()
        // ONE_DAY is 86,400,000 ms. The same cutoff goes to deleteData, bounds the unsent query
        // and is passed to updateSendTime.
        val oneDayAgo = now - ONE_DAY

        // DB古いデータの削除（送信完了）
        pointRepository.deleteSentData()
        // DB古いデータの削除（送信未遂）
        pointRepository.deleteData(oneDayAgo)

        // 未送信データの取得
        val unsentData = pointRepository.getUnsentData(oneDayAgo, now)
        SdkLog.debug(TAG, "unsent point data size = ${unsentData.size}")

        if (unsentData.isEmpty()) {
            SdkLog.debug(TAG, "It's okay. No data to send")
            state.changeStatus(SvSendStatusType.DataEmpty)
            return
        }

        // 必要なデータのみを抽出する
        val candidate = unsentData.filterNot { it.wifi.isEmpty() && it.ble.isEmpty() }
        val candidateWifi = candidate.filter { it.wifi.isNotEmpty() }
        val candidateNoWifi = candidate.filter { it.wifi.isEmpty() }

        // MomentExtractorは候補点を渡し、抜き出した点群を返却する
        val req = MomentExtractor.extract(candidateWifi) + candidateNoWifi
        var callCount = 0
        for (point in req) {
            // callCount counts attempts, not successes, but any failure returns early anyway. For
            // example, with 15 points in req, only the first 12 are sent and 3 stay unsent in this
            // pass.
            if (callCount >= MAX_SEND_NUM) {
                break
            }
            callCount++

            val result = pointRepository.addData(point, parameter.option)
            state.sendPoint(Date(point.time))
            if (result) {
                pointRepository.updateSendTime(oneDayAgo, point.time)
                val sendDataCount = preference.sendDataCount
                // The counter is read and written back once per success, so it keeps counting
                // across runs and drives the 300 limit in both use cases.
                preference.sendDataCount = sendDataCount + 1
                SdkLog.debug(TAG, "request succeeded.")
                state.changeStatus(SvSendStatusType.EventSent)
            } else {
                SdkLog.warn(TAG, "request failed.")
                state.changeStatus(SvSendStatusType.EventError)
                // Returning here skips EventFinished, so callers see EventError as the last status
                // of the pass.
                return
            }
        }
        SdkLog.debug(TAG, "all request succeeded.")

        // 処理完了のステータス更新
        SdkLog.debug(TAG, "update send status.")

        state.changeStatus(SvSendStatusType.EventFinished)
    }

    companion object {
        private const val TAG = "SendPointUseCase"
        private val ONE_DAY = TimeUnit.DAYS.toMillis(1)
        private const val MAX_SEND_NUM = 12
    }
}
