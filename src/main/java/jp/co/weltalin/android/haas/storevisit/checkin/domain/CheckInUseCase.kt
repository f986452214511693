/*
 * Samples surrounding signal data on a 15-second ticker and reports each outcome as a broadcast
 * Intent. execute broadcasts a start, then loops under a 9-minute timeout. On each tick it asks
 * CheckInRepository for data and optionally uploads it, then broadcasts success (UUID plus data
 * lists) or a failure code. It stops after 10 successes or at the timeout, and broadcasts a finish
 * in either case.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.domain

import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.model.sensor.toStringList
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.data.repository.CheckInRepository
import jp.co.weltalin.android.haas.storevisit.common.model.toStringList
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.TickerMode
import kotlinx.coroutines.channels.ticker
import java.util.UUID

internal class CheckInUseCase(
    private val context: Context,
    state: HaasSdkSvState
) : UseCase<CheckInUseCaseParameter, Unit>() {

    private val checkInRepository = CheckInRepository(context, state)

    override suspend fun execute(parameter: CheckInUseCaseParameter) {
        SdkLog.debug(TAG, "execute")
        notifyStarted()
        // Returns null instead of throwing after 540000 ms, so control still reaches
        // notifyFinished; the timeout cancels a suspended receive or repository call.
        withTimeoutOrNull(TIMEOUT_MSEC) {
            // Initial delay 0 makes the first tick immediate; FIXED_DELAY lets a slow fetch or
            // upload push back the next tick instead of letting ticks queue up.
            val tickerChannel = ticker(
                SENSOR_INTERVAL_MSEC, 0L, mode = TickerMode.FIXED_DELAY
            )
            // Only successes count, so 10 samples take at least 135 s (ticks at 0, 15, …, 135),
            // and the 540 s budget allows roughly 36 ticks.
            var collectedCount = 0
            try {
            do {
                SdkLog.debug(TAG, "waiting...")
                tickerChannel.receive()
                SdkLog.debug(TAG, "get surrounding point data...")
                // A null result means nothing was captured and is reported as ERROR_CODE_SCAN.
                checkInRepository.getData()?.let { checkInData ->
                    (if (parameter.sendToServer) {
                        // The returned UUID doubles as the success flag; null is reported as
                        // ERROR_CODE_NETWORK.
                        checkInRepository.addData(
                            parameter.gid,
                            parameter.accessToken,
                            parameter.floor,
                            parameter.position,
                            checkInData,
                            parameter.cassette
                        )
                    } else {
                        // Without upload, every captured sample counts as a success and gets a
                        // locally generated UUID.
                        UUID.randomUUID()
                    }).let { uuid ->
                        if (uuid != null) {
                            collectedCount++
                            notifySuccess(
                                uuid,
                                checkInData.wifi?.toStringList(),
                                checkInData.ble?.toStringList(),
                                checkInData.gps?.toStringList(),
                                checkInData.sensorData?.toStringList()
                            )
                            SdkLog.debug(TAG, "success. uuid=$uuid")
                        } else {
                            notifyFailure(ERROR_CODE_NETWORK)
                            SdkLog.warn(TAG, "request failed.")
                        }
                    }
                } ?: run {
                    notifyFailure(ERROR_CODE_SCAN)
                    SdkLog.warn(TAG, "request failed.")
                }
            } while (collectedCount < REQUIRED_DATA_SIZE)
            } finally {
                // Stops the ticker's producer on completion, timeout or exception.
                tickerChannel.cancel()
            }
        }
        // Sent after both normal completion and timeout, but skipped if the loop throws.
        notifyFinished()
        SdkLog.debug(TAG, "finished")
    }

    private fun notifySuccess(
        uuid: UUID,
        wifi: ArrayList<String>?,
        ble: ArrayList<String>?,
        gps: ArrayList<String>?,
        sensor: ArrayList<String>?
    ) {
        Intent().apply {
            action = ACTION_CHECKIN_SUCCEEDED
            putExtra(EXTRA_UUID, uuid)
            // Null lists become empty lists, so every success broadcast carries all four data
            // extras.
            putStringArrayListExtra(EXTRA_WIFI_DATA, wifi ?: arrayListOf())
            putStringArrayListExtra(EXTRA_BLE_DATA, ble ?: arrayListOf())
            putStringArrayListExtra(EXTRA_GPS_DATA, gps ?: arrayListOf())
            putStringArrayListExtra(EXTRA_SENSOR_DATA, sensor ?: arrayListOf())
        }.also {
            context.sendBroadcast(it)
        }
    }

    private fun notifyFailure(errorCode: Int) {
        Intent().apply {
            action = ACTION_CHECKIN_FAILED
            putExtra(EXTRA_ERROR_CODE, errorCode)
        }.also {
            context.sendBroadcast(it)
        }
    }

    private fun notifyStarted() {
        Intent().apply {
            action = ACTION_CHECKIN_STARTED
        }.also {
            context.sendBroadcast(it)
        }
    }

    private fun notifyFinished() {
        Intent().apply {
            action = ACTION_CHECKIN_FINISHED
        }.also {
            context.sendBroadcast(it)
        }
    }

    companion object {
        const val ACTION_CHECKIN_SUCCEEDED = "checkin_succeeded"
        const val ACTION_CHECKIN_FAILED = "checkin_failed"
        const val ACTION_CHECKIN_STARTED = "checkin_started"
        const val ACTION_CHECKIN_FINISHED = "checkin_finished"

        const val EXTRA_UUID = "uuid"

        const val EXTRA_WIFI_DATA = "wifi_data"
        const val EXTRA_BLE_DATA = "ble_data"
        const val EXTRA_GPS_DATA = "gps_data"
        const val EXTRA_SENSOR_DATA = "sensor_data"

        const val EXTRA_ERROR_CODE = "error_code"
        /**
         * Values of EXTRA_ERROR_CODE: 1 when the upload returned no UUID, 2 when no data was
         * captured.
         */
        const val ERROR_CODE_NETWORK = 1
        const val ERROR_CODE_SCAN = 2

        private const val TIMEOUT_MSEC = 9L * 60L * 1000L
        private const val SENSOR_INTERVAL_MSEC = 15L * 1000L
        private const val REQUIRED_DATA_SIZE = 10
        private const val TAG = "CheckInUseCase"
    }
}
