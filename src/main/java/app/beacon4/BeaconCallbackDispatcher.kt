/*
 * Receives beacon SDK callbacks as a BeaconListener, updates the shared connection state and the
 * insurance contract mode, and forwards each callback to a single registered listener. Callbacks
 * that carry a LibErrorCode first go through dispatchError, which calls the matching per-error
 * method, so a listener can receive both the specific error callback and the original one.
 * BeaconSDKManagerService is controlled by intents. initializeService must run while an activity
 * is present before startScanning or syncBeacons send anything, and stopService clears that
 * condition again. Permission and battery errors are passed to the DeviceCheckFragment when one
 * has been set.
 */
package app.beacon4

import app.beacon.HexCodePair
import app.domain.DomainRegistry
import android.content.Intent
import android.provider.Settings
import java.util.ArrayList
import java.util.Observable
import jp.co.ralbevex.iot.phydsdk.beacon.BeaconSDKManager
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.deviceCheck.DeviceCheckFragment
import jp.co.weltalin.android.apps.navi.insurance.BeaconSDKManagerService
import jp.co.weltalin.android.apps.navi.insurance.CONTRACT_MODE
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog

/**
 * ビーコンコールバックの振り分けを行うディスパッチャークラス
 *
 * 受け取ったコールバックをエラーコードに応じて処理し、登録されたリスナーへ転送します。
 */
object BeaconCallbackDispatcher : BeaconListener {

    /**
     * 接続状態の変化を通知するObservable
     */
    object BeaconStatusObservable : Observable() {
        private var currentInstance: BeaconStatusObservable? = null

        fun getInstance(): BeaconStatusObservable {
            return currentInstance ?: BeaconStatusObservable
        }

        /**
         * 値の変化を通知する
         */
        fun notifyChanged() {
            setChanged()
            notifyObservers()
        }
    }

    /**
     * Upper bound on the stored Bluetooth retry count plus one. When the incremented count exceeds
     * it, onBluetoothSettingOff shows no dialog.
     */
    private val maxAttemptContract = 2

    /**
     * Read on each access. It may be null, in which case syncBeacons does nothing.
     */
    private val beaconRepository get() = MainActivityHolder.getPreferenceManager()

    /**
     * ビーコンと接続中かどうか
     */
    var contractActive = false
        /**
         * Set true by onDeviceDisconnected and false by onDeviceFound. Only those two callbacks
         * change it.
         */
        private set

    /**
     * 接続中のビーコン情報
     */
    var currentInfo: HexCodePair? = null
        /**
         * Holds the HexCodePair from the latest onDeviceDisconnected and is reset to null by
         * onDeviceFound.
         */
        private set

    /**
     * Looked up on each access, so every method here that starts the service or shows a dialog
     * silently skips that work while no MainActivity is held.
     */
    private val activity: MainActivity?
        get() = MainActivityHolder.getMainActivity()

    private var deviceCheckFragment: DeviceCheckFragment? = null
    private var listener: BeaconListener? = null
    private var pendingBeacons: ArrayList<HexCodePair>? = null
    /**
     * Set only after an initialize intent was actually sent, and cleared by stopService.
     * startScanning refuses to send a start intent while it is false.
     */
    private var serviceStarted: Boolean = false

    /**
     * 診断用Fragmentの設定
     */
    fun setDeviceCheckFragment(fragment: DeviceCheckFragment?) {
        this.deviceCheckFragment = fragment
    }

    /**
     * BeaconSDKサービスを初期化する
     */
    fun initializeService() {
        activity?.let { act ->
            val intent = Intent(act, BeaconSDKManagerService::class.java).apply {
                action = "initialize"
            }
            act.startService(intent)
            serviceStarted = true
        }
    }

    /**
     * コールバックリスナーを設定する
     */
    fun setListener(listener: BeaconListener?) {
        this.listener = listener
    }

    /**
     * ビーコンデータを同期する
     */
    fun syncBeacons() {
        beaconRepository?.let {
            // The beacon list is read from the stored insurance status on every call, so a sync
            // triggered by the cancel button uses whatever the preference manager holds at that
            // moment.
            val beaconList = it.parseInsuranceStatus().getBeacons()
            startScanning(beaconList)
        }
    }

    /**
     * ビーコンの一覧をサービスに渡して開始する
     */
    fun startScanning(beaconList: ArrayList<HexCodePair>) {
        activity?.let { act ->
            if (!serviceStarted) return
            this.pendingBeacons = beaconList
            val intent = Intent(act, BeaconSDKManagerService::class.java).apply {
                action = "start"
                // The list is kept in pendingBeacons first and then sent under the extra key
                // "start", which matches the action name.
                putExtra("start", pendingBeacons)
            }
            act.startService(intent)
        }
    }

    /**
     * Clears connection state; unlike onDeviceDisconnected, no BeaconStatusObservable notice is sent.
     */
    override fun onDeviceFound(infoModel: HexCodePair) {
        currentInfo = null
        contractActive = false
        DriveInsuranceManager.refreshContractMode(CONTRACT_MODE.CONTRACT)
        listener?.onDeviceFound(infoModel)
    }

    override fun onDeviceConnected(infoModel: HexCodePair?) {
        listener?.onDeviceConnected(infoModel)
    }

    override fun onScanError(errorCode: BeaconSDKManager.LibErrorCode) {
        // dispatchError runs before the listener hears onScanError. For BLUETOOTH_SETTING_OFF, the
        // retry dialog logic and listener.onBluetoothSettingOff therefore happen first.
        dispatchError(errorCode)
        listener?.onScanError(errorCode)
    }

    override fun onDeviceDisconnected(infoModel: HexCodePair) {
        // 接続情報・ステータスを変更
        currentInfo = infoModel
        contractActive = true
        // Observers are notified only after both state fields are updated, so they read the new
        // currentInfo and contractActive.
        BeaconStatusObservable.getInstance().notifyChanged()
        DriveInsuranceManager.requestContractMode(CONTRACT_MODE.CONTRACT)
        listener?.onDeviceDisconnected(infoModel)
    }

    override fun onVersion(version: String, errorCode: BeaconSDKManager.LibErrorCode) {
        dispatchError(errorCode)
        listener?.onVersion(version, errorCode)
    }

    override fun onDfuResult(errorCode: BeaconSDKManager.LibErrorCode) {
        dispatchError(errorCode)
        listener?.onDfuResult(errorCode)
    }

    override fun onDeviceLost(infoModel: HexCodePair) {
        listener?.onDeviceLost(infoModel)
    }

    override fun onDeviceInfo(deviceId: Int, platformId: Int) {
        // The device and platform ids reach DriveInsuranceManager before the listener sees them.
        DriveInsuranceManager.updateDriveScore(deviceId, platformId)
        listener?.onDeviceInfo(deviceId, platformId)
    }

    override fun onConnectError(errorCode: BeaconSDKManager.LibErrorCode) {
        dispatchError(errorCode)
        listener?.onConnectError(errorCode)
    }

    override fun onNotify() {
        listener?.onNotify()
    }

    override fun onDfuProgress(progress: Int) {
        listener?.onDfuProgress(progress)
    }

    override fun onStoragePermissionDenied() {
        // ストレージ権限チェックが必要です
        this.deviceCheckFragment?.checkWriteFilePermission()

        listener?.onStoragePermissionDenied()
    }

    override fun onAlreadyStarted() {
        listener?.onAlreadyStarted()
    }

    override fun onTargetNotFound() {
        listener?.onTargetNotFound()
    }

    override fun onGenericError() {
        listener?.onGenericError()
    }

    override fun onNotConnected() {
        listener?.onNotConnected()
    }

    override fun onLocationPermissionDenied() {
        deviceCheckFragment?.checkGPSPermission()
        listener?.onLocationPermissionDenied()
    }

    override fun onInvalidArgument() {
        listener?.onInvalidArgument()
    }

    override fun onBluetoothSettingOff() {
        val appConfigManager = DomainRegistry.ensureInstance().configRepository.applicationConfig

        //リトライ回数前段
        val contractRetryCountBefore =
            (appConfigManager.bluetoothRetryCount.get() as Number).toInt()
        //リトライ回数後段
        val contractRetryCountAfter = contractRetryCountBefore + 1
        // Worked example: a stored count of 0 or 1 becomes 1 or 2, which is not above 2, so the
        // dialog is shown. A stored count of 2 becomes 3, so the method returns here and the
        // listener is not called either.
        var isDisplay = maxAttemptContract < contractRetryCountAfter
        if (isDisplay) {
            return
        }

        // Bluetoothがオフです
        this.activity?.let { act ->
            val dialog = SimpleDialog(act).apply {
                setTitleText(act.resources.getString(R.string.err_ts000001_title))
                addComment(act.resources.getString(R.string.err_ts000001_msg))
                setRightButtonText(act.resources.getString(R.string.bt_msg_000010))
                setLeftButtonText(act.resources.getString(R.string.bt_msg_000004))
                // The settings button opens the system Bluetooth settings and leaves the stored
                // retry count unchanged.
                setOnRightClickListener {
                    // 設定画面を開く
                    val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    act.startActivityForResult(intent, 210)
                    dismiss()
                }
                // Cancel saves the incremented count and restarts scanning. Starting from 0, two
                // cancels raise the count to 2, after which the dialog is no longer shown.
                setOnLeftClickListener {
                    // [キャンセルボタン]
                    appConfigManager.bluetoothRetryCount.set(contractRetryCountAfter)
                    syncBeacons()
                    dismiss()
                }
            }
            // The fragment tag ends with the incremented retry count.
            dialog.show(
                act.supportFragmentManager,
                Thread.currentThread().stackTrace[2].methodName + contractRetryCountAfter
            )
        }

        // Reached only when the retry limit did not cut the method short, whether or not an
        // activity was present to show the dialog.
        listener?.onBluetoothSettingOff()
    }

    override fun onBatteryOptimization() {
        // バッテリー最適化設定のチェック
        this.deviceCheckFragment?.checkBatteryOptimization()

        listener?.onBatteryOptimization()
    }

    override fun onNotInitialized() {
        listener?.onNotInitialized()
    }

    /**
     * ServiceにTerminate命令を送信します。
     */
    fun stopService() {
        activity?.let { act ->
            val intent = Intent(act, BeaconSDKManagerService::class.java).apply {
                action = "terminate"
            }
            act.startService(intent)
            // Cleared only when the terminate intent was actually sent. With no activity, the flag
            // keeps its value.
            serviceStarted = false
        }
    }

    /**
     * エラーコードに基づいて適切なコールバックを実行します。
     *
     * @param errorCode エラーコード
     */
    fun dispatchError(errorCode: BeaconSDKManager.LibErrorCode) {
        // Codes outside the ten listed fall into the empty else branch, so the caller's own
        // listener call is the only effect. Each branch calls this object's override rather than
        // the listener directly, so extra handling such as the Bluetooth dialog also runs.
        when (errorCode) {
            BeaconSDKManager.LibErrorCode.BLUETOOTH_SETTING_OFF -> onBluetoothSettingOff()
            BeaconSDKManager.LibErrorCode.LOCATION_PERMISSION_DENIED -> onLocationPermissionDenied()
            BeaconSDKManager.LibErrorCode.STORAGE_PERMISSION_DENIED -> onStoragePermissionDenied()
            BeaconSDKManager.LibErrorCode.BATTERY_OPTIMIZATION -> onBatteryOptimization()
            BeaconSDKManager.LibErrorCode.ARGUMENT -> onInvalidArgument()
            BeaconSDKManager.LibErrorCode.ALREADY_STARTED -> onAlreadyStarted()
            BeaconSDKManager.LibErrorCode.NOT_INITIALIZED -> onNotInitialized()
            BeaconSDKManager.LibErrorCode.TARGET_NOT_FOUND -> onTargetNotFound()
            BeaconSDKManager.LibErrorCode.NOT_CONNECTED -> onNotConnected()
            BeaconSDKManager.LibErrorCode.GENERIC -> onGenericError()
            else -> {
            }
        }
    }
}
