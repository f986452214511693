/*
 * Declares the events the SDK reports to its client: devices found, connected, disconnected or
 * lost, scan and connect errors, version and device-info values, notifications, and DFU progress
 * and result. BeaconConnector calls onVersion, onDeviceInfo, onNotify and onDfuResult, and
 * BeaconManager2 calls onDfuProgress and onDfuResult.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import app.beacon.HexCodePair;

public interface BeaconCallback {

    void onDeviceFound(final HexCodePair identity);

    void onDeviceConnected(final HexCodePair identity);

    void onScanError(BeaconSDKManager.LibErrorCode reason);

    void onDeviceDisconnected(final HexCodePair identity);

    /**
     * 文字列形式のバージョン番号を通知します。
     */
    void onVersion(final String version, BeaconSDKManager.LibErrorCode code);

    /**
     * DFU の結果を通知します。
     */
    void onDfuResult(BeaconSDKManager.LibErrorCode code);

    void onDeviceLost(final HexCodePair identity);

    /**
     * デバイス情報キャラクタリスティックから読み取った2つの値を通知します。
     */
    void onDeviceInfo(int firstCode, int secondCode);

    void onConnectError(BeaconSDKManager.LibErrorCode reason);

    /**
     * 接続対象のデバイスから Notify を受けた場合に発行されます。
     */
    void onNotify();

    /**
     * 接続対象のデバイスの DFU の実行中の進捗状態をパーセント単位で通知します。
     */
    void onDfuProgress(int progress);
}
