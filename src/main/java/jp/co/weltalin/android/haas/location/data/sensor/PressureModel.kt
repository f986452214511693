package jp.co.weltalin.android.haas.location.data.sensor

import jp.co.weltalin.android.haas.core.data.sensor.BaseSensorModel
import jp.co.weltalin.android.haas.location.model.PressureData

/** Air pressure readings as a channel (PressureModelImpl). */
internal interface PressureModel : BaseSensorModel<PressureData>
