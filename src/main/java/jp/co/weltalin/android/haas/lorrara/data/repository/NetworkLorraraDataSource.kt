/*
 * Logs a realtime event through HSmartSensor and records the outcome as a status in the shared
 * HaasSdkLorraraState.
 */
package jp.co.weltalin.android.haas.lorrara.data.repository

import jp.co.weltalin.android.haas.lorrara.util.LorraraSendStatusType
import jp.co.weltalin.android.haas.lorrara.util.HaasSdkLorraraState
import jp.co.weltalin.android.hssens.HSmartSensor

internal class NetworkLorraraDataSource(
    private val state: HaasSdkLorraraState,
    private val hSmartSensor: HSmartSensor = HSmartSensor.getInstance()
) {

    internal fun sendData(hashMap: HashMap<String, String>): Boolean {
        val isSuccess = hSmartSensor.logEventWithParams(EVENTNAME_REALTIME, hashMap)
        if (isSuccess) {
            // The sigtype entry picks the finished status. For example, "speed" gives
            // FinishedThroughput, while a missing or unrecognised value gives FinishedUnknown.
            val status = when (hashMap["sigtype"]) {
                "intensity" -> LorraraSendStatusType.FinishedNetwork
                "speed" -> LorraraSendStatusType.FinishedThroughput
                else -> LorraraSendStatusType.FinishedUnknown
            }
            state.changeStatus(status)
        } else {
            // A false return from logEventWithParams is recorded as FailedUltLog, and the same
            // Boolean is returned to the caller.
            state.changeStatus(LorraraSendStatusType.FailedUltLog)
        }
        return isSuccess
    }

    companion object {
        private const val TAG = "NetworkLorraraDataSource"
        private const val EVENTNAME_REALTIME: String = "sensorlocation_realtime_enc"
    }
}
