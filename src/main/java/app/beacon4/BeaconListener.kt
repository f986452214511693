package app.beacon4

import app.beacon.HexCodePair
import jp.co.ralbevex.iot.phydsdk.beacon.BeaconSDKManager
import jp.co.ralbevex.iot.phydsdk.beacon.BeaconCallback

/**
 * ビーコンイベントのリスナーインターフェース
 *
 * SDKのコールバックに加えて、エラーコードごとのコールバックを定義します。
 */
interface BeaconListener : BeaconCallback {
    /**
     * No body here, so every implementer must provide this and onDeviceDisconnected; all other callbacks default to
     * doing nothing.
     */
    override fun onDeviceFound(infoModel: HexCodePair)

    /**
     * Only onDeviceConnected receives a nullable HexCodePair.
     */
    override fun onDeviceConnected(infoModel: HexCodePair?) {}

    override fun onScanError(errorCode: BeaconSDKManager.LibErrorCode) {}

    override fun onDeviceDisconnected(infoModel: HexCodePair)

    override fun onVersion(version: String, errorCode: BeaconSDKManager.LibErrorCode) {}

    override fun onDfuResult(errorCode: BeaconSDKManager.LibErrorCode) {}

    override fun onDeviceLost(infoModel: HexCodePair) {}

    override fun onDeviceInfo(deviceId: Int, platformId: Int) {}

    override fun onConnectError(errorCode: BeaconSDKManager.LibErrorCode) {}

    override fun onNotify() {}

    override fun onDfuProgress(progress: Int) {}

    /**
     * ストレージ権限がない（ファイル書き込み権限）
     */
    fun onStoragePermissionDenied() {}

    /**
     * すでにスタート済み
     */
    fun onAlreadyStarted() {}

    /**
     * 対象のビーコンが見つからない
     */
    fun onTargetNotFound() {}

    /**
     * 通常エラー
     */
    fun onGenericError() {}

    /**
     * 通信不可（ビーコン未接続）
     */
    fun onNotConnected() {}

    /**
     * 測位権限がない
     */
    fun onLocationPermissionDenied() {}

    /**
     * 引数エラー
     */
    fun onInvalidArgument() {}

    /**
     * Bluetoothがオフ
     */
    fun onBluetoothSettingOff() {}

    /**
     * バッテリー最適化設定がON
     */
    fun onBatteryOptimization() {}

    /**
     * 通信不可（サービスを初期化していない場合）
     */
    fun onNotInitialized() {}
}
