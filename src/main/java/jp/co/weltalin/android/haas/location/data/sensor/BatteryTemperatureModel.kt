package jp.co.weltalin.android.haas.location.data.sensor

import jp.co.weltalin.android.haas.core.data.sensor.BaseSensorModel
import jp.co.weltalin.android.haas.location.model.BatteryTemperatureData

/** Battery temperature readings as a channel (BatteryTemperatureModelImpl). */
internal interface BatteryTemperatureModel : BaseSensorModel<BatteryTemperatureData>
