package jp.co.weltalin.storevisit.entity

/**
 * Bluetoothデバイスから取得した情報のEntity
 * @param bssid Bluetoothデバイスの識別子
 * @param name Bluetoothデバイスの名称
 * @param rssi RSSI値
 * @param adv Advertising Data
 */
data class BleEntity(
    val bssid: String = "",
    val name: String = "",
    val rssi: Int = 0,
    val adv: String = ""
)
