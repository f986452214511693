package app.beacon4

import app.beacon.HexCodePair
import jp.co.ralbevex.iot.phydsdk.beacon.BeaconSDKManager
import jp.co.ralbevex.iot.phydsdk.beacon.c_2

/**
 * ビーコンイベントのリスナーインターフェース
 *
 * SDKのコールバックに加えて、エラーコードごとのコールバックを定義します。
 */
interface BeaconListener : c_2 {
    /**
     * No body here, so every implementer must provide this and d; all other callbacks default to
     * doing nothing.
     */
    override fun a(infoModel: HexCodePair)

    /**
     * Only b receives a nullable HexCodePair.
     */
    override fun b(infoModel: HexCodePair?) {}

    override fun c(errorCode: BeaconSDKManager.LibErrorCode) {}

    override fun d(infoModel: HexCodePair)

    override fun e(version: String, errorCode: BeaconSDKManager.LibErrorCode) {}

    override fun f(errorCode: BeaconSDKManager.LibErrorCode) {}

    override fun g(infoModel: HexCodePair) {}

    override fun h(deviceId: Int, platformId: Int) {}

    override fun i(errorCode: BeaconSDKManager.LibErrorCode) {}

    override fun j() {}

    override fun k(progress: Int) {}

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
