package jp.co.weltalin.storevisit.entity

/**
 * ユーザーの位置推定を行うためのセンサー情報のEntity
 *
 * @param wifi WIFIデバイスから取得したRSSI値
 * @param ble Bluetoothデバイスから取得したRSSI値
 * @param pressure ユーザー端末に内蔵されている大気圧センサーの情報
 * @param gps GPSから取得した情報
 * @param activity ユーザーの移動状態としてAndroid OSから算出された結果
 */
data class SensorEntity(
    val wifi: List<WifiEntity> = listOf(),
    val ble: List<BleEntity> = listOf(),
    val pressure: Double = 0.0,
    val gps: GpsEntity? = null,
    val activity: Int = 0
)
