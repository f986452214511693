package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.bluetooth.le.ScanResult as BleScanResult
import android.net.wifi.ScanResult
import jp.co.weltalin.android.haas.core.data.sensor.BaseSensorModel
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData

/** Wi-Fi scan results as a channel (WifiModelImpl). */
internal interface WifiModel : BaseSensorModel<List<ScanResult>>

/** BLE scan results as a channel (BleModelImpl). */
internal interface BleModel : BaseSensorModel<List<BleScanResult>>

/** Motion sensor samples as a channel (SensorModelImpl). */
internal interface SensorModel : BaseSensorModel<SerializeSensorData>

/** Activity recognition updates, delivered to ActRecognitionIntentService (ActRecognitionModelImpl). */
internal interface ActRecognitionModel {
    fun registerReceiver()

    fun unregisterReceiver()
}
