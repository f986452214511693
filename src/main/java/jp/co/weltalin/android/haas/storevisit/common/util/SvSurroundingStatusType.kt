package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Reports steps of collecting surroundings: start and completion, whether Wi-Fi, GPS and BLE
 * results were present, GPS or BLE results being dismissed, and a MySpot stay, each with a string
 * value prefixed SvSurrounding.
 */
enum class SvSurroundingStatusType(val value: String) {
    EventStarted("SvSurroundingEventStarted"), //取得開始
    EventCompleted("SvSurroundingEventCompleted"), //取得完了
    WifiNull("SvSurroundingWifiNull"), //WiFi取得無し
    WifiNotNull("SvSurroundingWifiNotNull"), //WiFi取得有り
    GpsNull("SvSurroundingGpsNull"), //GPS取得無し
    GpsNotNull("SvSurroundingGpsNotNull"), //GPS取得有り
    GpsDismissed("SvSurroundingGpsDismissed"), //GPS取得却下
    BleNull("SvSurroundingBleNull"), //BLE取得無し
    BleNotNull("SvSurroundingBleNotNull"), //BLE取得有り
    BleDismissed("SvSurroundingBleDismissed"), //BLE取得却下
    MySpot("SvSurroundingMySpot") //マイスポット滞在
}
