/*
 * Posts stored sensor events at most once per twelve-hour window, measured from a timestamp kept
 * in preferences. When the window has passed, old data is cleaned, every remaining row is sent in
 * batches of up to 50, and each batch the server accepts is marked completed by its ids.
 */
package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.SdkPreferences
import jp.co.weltalin.android.haas.location.data.repository.SensorEventRepository
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import java.util.concurrent.TimeUnit

internal class SendSensorEventUseCase(
    context: Context,
    state: HaasSdkHaasState
) : UseCase<Unit, Unit>() {

    private val repository = SensorEventRepository(context, state)
    private val preference = SdkPreferences(context)

    /**
     * True only when strictly more than twelve hours have passed: with a last check at 1,000 ms, a
     * current time of 43,201,001 ms gives a diff of 43,200,001, which is above 43,200,000, so the
     * check passes.
     */
    private fun expiredCheck(current: Long): Boolean {
        val diff = current - preference.lastCheckSensorEvent
        SdkLog.debug(TAG, "check last expired time difference : ${diff.format()}")
        return diff > EXPIRED_TIME
    }

    private suspend fun send() {
        repository.cleanOldData()
        // Example: 120 rows become batches of 50, 50 and 20; partialWindows keeps the last short
        // batch.
        repository.getAllData().windowed(
            size = MESSAGE_SIZE,
            step = MESSAGE_SIZE,
            partialWindows = true
        ).toList().forEach { sendEvent ->
            SdkLog.debug(TAG, "post sensor event ")
            val isSuccessful = repository.postData(sendEvent)
            // A rejected batch stays stored, and the loop goes on with the next batch.
            if (isSuccessful) {
                SdkLog.debug(TAG, "request done ")
                repository.completed(sendEvent.map { it.id }.toList())
            }
        }
    }

    private fun setExpiredTime(current: Long) {
        SdkLog.debug(TAG, "update last expired time : ${current.format()}")
        preference.lastCheckSensorEvent = current
    }

    override suspend fun execute(parameter: Unit) {
        SdkLog.debug(TAG, "execute")
        val current = System.currentTimeMillis()
        if (expiredCheck(current)) {
            send()
            // The time read before sending is stored even if some batches failed, so those batches
            // wait for the next window; if send throws, the time is not updated.
            setExpiredTime(current)
        }
    }

    private fun Long.format(): String = toString()

    companion object {
        private const val TAG = "SendSensorEventUseCase"
        private const val MESSAGE_SIZE = 50
        private val EXPIRED_TIME = TimeUnit.HOURS.toMillis(12)
    }
}
