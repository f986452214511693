package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import jp.co.weltalin.android.haas.core.data.sensor.BaseSensorModel
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.location.data.repository.SensorEventRepository
import jp.co.weltalin.android.haas.location.data.sensor.BatteryTemperatureModelImpl
import jp.co.weltalin.android.haas.location.data.sensor.PressureModelImpl
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSensorEventSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventStatusType

/**
 * Reads one battery temperature and one air pressure value (each waits at most READ_TIMEOUT; a
 * device without the sensor gives none) and stores each that came.
 */
class SaveSensorEventUseCase(
    private val context: Context,
    private val state: HaasSdkHaasState
) : UseCase<Unit, Unit>() {
    private val repository = SensorEventRepository(context, state)

    override suspend fun execute(parameter: Unit) {
        state.changeStatus(HaasSensorEventStatusType.EventStarted)
        readOnce(BatteryTemperatureModelImpl(context))?.let {
            repository.addData(it)
            state.changeStatus(HaasSensorEventSaveStatusType.EventSavedBattery)
        }
        readOnce(PressureModelImpl(context))?.let {
            repository.addData(it)
            state.changeStatus(HaasSensorEventSaveStatusType.EventSavedPressure)
        }
        state.changeStatus(HaasSensorEventStatusType.EventCompleted)
    }

    private suspend fun <T> readOnce(model: BaseSensorModel<T>): T? = coroutineScope {
        model.setScope(this)
        val channel = withContext(Dispatchers.Main) { model.registerReceiver() }
        try {
            withTimeoutOrNull(READ_TIMEOUT) { channel.receiveCatching().getOrNull() }
        } finally {
            withContext(NonCancellable + Dispatchers.Main) { model.unregisterReceiver() }
        }
    }

    companion object {
        private val READ_TIMEOUT = TimeUnit.SECONDS.toMillis(10)
    }
}
