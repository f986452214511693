/*
 * Runs a driving-measurement SDK as its callback receiver and connects it to the insurance server.
 * It settles the contract mode, fetches detection and risk parameters, starts and stops
 * measurements, and uploads finished trip logs. Public entry points put a LocalListener in the
 * shared listener field, then ask the SDK to stop measuring or to process leftover data. The later
 * onPostProcessFinished or onProcessRemainDataFinished callback calls that listener's
 * onUnavailable or onAvailable to take the next step. initContext or attachActivity must run
 * first, because context and preferenceManager are lateinit. Shared flags such as isConnected,
 * sessionPending, stopRequested, retryPending and contractMode decide which step runs next.
 */
package app.beacon4

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.view.View
import org.greenrobot.eventbus.EventBus
import app.notification.NotificationBuilderFactory
import app.domain.DomainRegistry
import app.navi.history.NaviController
import app.log.VersionInfo
import storage.ApplicationConfig
import beacon2.ActionLogger
import beacon2.LogHelper
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.CountDownLatch
import jp.co.ralbevex.iot.libphyd.PHYDSDKManager
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.insurance.CONTRACT_MODE
import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveRecordFragment
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveScoreConfig
import jp.co.weltalin.android.apps.navi.utility.FileUtils2
import okhttp3.Response
import org.json.JSONObject
import navi.settings2.DebugBuildChecker

/**
 * A process-wide singleton that keeps a Context and the MainActivity in fields; attachActivity
 * replaces both, and initContext replaces only the context.
 */
@SuppressLint("StaticFieldLeak")
object DriveInsuranceManager : PHYDSDKManager.BeaconDetector {

    /**
     * True only between a successful onMeasurementStarted and the next successful
     * onMeasurementStopped or resetState; many entry points branch on it to choose between
     * stopping the SDK and continuing directly.
     */
    var isConnected = false
    /**
     * Guards initSdk so the directories and SDK are set up once; resetState clears it so the next
     * beginSession initializes again.
     */
    private var dirsReady = false
    /**
     * Set by beginSession and beginDetection and cleared by stopSession; while set,
     * onDriveLogCreated skips its own upload, and stopSession does nothing while it is clear.
     */
    private var sessionPending = false
    private lateinit var context: Context
    private var activity: MainActivity? = null
    lateinit var sharedDirPath: String
    /**
     * Chosen by requestContractMode after the server check; set back to NOT_SET when a measurement
     * fails to start, and beginContractSession does nothing for NOT_SET.
     */
    var contractMode: CONTRACT_MODE = CONTRACT_MODE.NOT_SET
    /**
     * Filled by the parameter fetch chain, from the server or from the Base64 copy in preferences;
     * beginContractSession reads it in CONTRACT mode, so the chain must finish first.
     */
    lateinit var driveParameter: ByteArray
    lateinit var riskParameter: ByteArray
    /**
     * Continuation for the next SDK callback; each flow overwrites it, so starting a second flow
     * before the first callback arrives replaces the first flow's next step.
     */
    var listener: LocalListener? = null
    val applicationConfig: ApplicationConfig =
        DomainRegistry.ensureInstance().configRepository.applicationConfig
    /**
     * Holds the last score event posted by onDrivingScore; null means no score has arrived yet for
     * the current drive, which the 90-second timeout checks.
     */
    var driveRecord: DriveRecordFragment.CalculationEvent? = null
    var stopRequested = false
        set(value) {
            // Setting true also cancels outstanding server requests at once; setting false only
            // stores the flag.
            field = value
            if (value) {
                InsuranceServerManager.cancelRequests()
            }
        }
    /**
     * When false, beginSession and stopSession skip the MainActivity refresh, as on the resume
     * path.
     */
    private var uiUpdate = true
    /**
     * Set by the timeout retry so the next requestContractMode skips processing leftover data and
     * calls its listener at once.
     */
    var retryPending = false
    /**
     * Created in attachActivity; reportDriveScore logs nothing while it is null.
     */
    private var analytics: ActionLogger? = null
    private lateinit var timer: Timer
    val sdkManager = PHYDSDKManager()
    lateinit var preferenceManager: NaviController

    interface LocalListener {
        fun onAvailable()
        fun onUnavailable()
    }

    // サーバーから取得した契約状態コードを契約種別に対応付けて比較します。
    private fun matchesServerMode(mode: CONTRACT_MODE): Boolean {
        // Codes 0 and 1 mean CONTRACT, 2 and 4 mean UN_CONTRACT, and 3 or any other value means
        // NOT_SET. With no stored token the fetch returns 4, so a request for UN_CONTRACT passes
        // and a request for CONTRACT fails.
        return mode == when (fetchContractModeCode()) {
            0 -> CONTRACT_MODE.CONTRACT
            1 -> CONTRACT_MODE.CONTRACT
            2 -> CONTRACT_MODE.UN_CONTRACT
            3 -> CONTRACT_MODE.NOT_SET
            4 -> CONTRACT_MODE.UN_CONTRACT
            else -> CONTRACT_MODE.NOT_SET
        }
    }

    /**
     * The SDK reports through a one-element array whether leftover measurement data remains; the
     * flag starts false in case the SDK leaves it unset.
     */
    private fun isSdkReady(): Boolean {
        val flags = BooleanArray(1) { false }
        sdkManager.checkRemainData(flags)
        return flags[0]
    }

    /**
     * Clears SDK data and the server session for a new session. If a stop has been requested, it
     * then tears the SDK down; dirsReady is cleared, so the next call initializes again.
     */
    fun beginSession(updateUi: Boolean = true) {
        if (dirsReady == false) {
            initSdk()
        }
        uiUpdate = updateUi
        sessionPending = true
        sdkManager.clearAllData()
        if (uiUpdate == true) {
            activity?.runOnUiThread({ notifyMainActivity() })
        }
        InsuranceServerManager.clearSession()
        if (stopRequested == true) {
            resetState()
        }
    }

    private fun notifyMainActivity() {
        activity?.updateDriveMeasureState()
    }

    // 契約状態をサーバーに問い合わせ、応答を受け取るまで待機します。
    private fun fetchContractModeCode(): Int {
        // Starts at 4, which maps to UN_CONTRACT. This value is returned as is when there is no
        // token, and it is the fallback when no cached status exists.
        var code = 4
        if (preferenceManager.getSonpoToken() == null) {
            return code
        }
        // Blocks the calling thread until exactly one callback path counts the latch down; the
        // code variable is written in the callback and read after await.
        val latch = CountDownLatch(1)
        val mdid = preferenceManager.getSonpoToken()
        val token = DomainRegistry.ensureInstance().loginService.accessToken.token
        InsuranceServerManager.requestContractStatus(
            mdid,
            token,
            object : InsuranceServerManager.ResponseListener {
                override fun onResponse(response: Response) {
                    val body = response.body()?.string()
                    if (body == null) {
                        onError()
                        return
                    }
                    // Only result code 20001 is treated as success; any other code falls back to
                    // the cached status in onError.
                    if (InsuranceServerManager.parseResultCode(
                            body,
                            response.code()
                        ) != 20001
                    ) {
                        onError()
                        return
                    }
                    val contractResponse = ContractResponse(JSONObject(body))
                    // With no contracts in the reply, it shows the default error, re-runs resume,
                    // and releases the latch with the fallback code unchanged.
                    if (contractResponse.isContractsNull() == true) {
                        InsuranceServerManager.showDefaultError()
                        resume()
                        latch.countDown()
                        return
                    }
                    // Caches the raw reply so onError, requestContractData and later calls can
                    // read the status without a request.
                    preferenceManager.setInsuranceStatus(body)
                    code = contractResponse.getActiveStatus()
                    latch.countDown()
                }

                override fun onError() {
                    // Uses the cached status from an earlier reply if one exists; otherwise the
                    // fallback code stays.
                    val status = preferenceManager.parseInsuranceStatus()
                    code = status?.getActiveStatus() ?: code
                    latch.countDown()
                }
            })
        latch.await()
        return code
    }

    /**
     * Re-enters without UI refresh: a pending stop tears the session down, otherwise detection
     * restarts and uploads leftover logs.
     */
    fun resume() {
        if (stopRequested == true) {
            beginSession(false)
        } else {
            beginDetection(false)
        }
    }

    fun initContext(context: Context, preferenceManager: NaviController) {
        this.context = context
        this.preferenceManager = preferenceManager
    }

    /**
     * The activity also serves as the context, and its analytics parameters configure the logger
     * used by reportDriveScore.
     */
    fun attachActivity(mainActivity: MainActivity, preferenceManager: NaviController) {
        activity = mainActivity
        context = mainActivity
        this.preferenceManager = preferenceManager
        analytics = LogHelper.newLogger(mainActivity, "", mainActivity?.getAnalyticsParams())
    }

    /**
     * Needs context to be set already; it makes a temporary and a shared directory under filesDir
     * and starts the SDK in the PROD environment. It registers this object for callbacks, so none
     * of the overrides fire before this runs.
     */
    fun initSdk() {
        if (dirsReady == true) {
            return
        }
        val tmpDir = context.filesDir!!.absolutePath!! + "/TmpInsuranceDir"
        sharedDirPath = context.filesDir!!.absolutePath!! + "/SharedInsuranceDir"
        File(tmpDir).mkdirs()
        File(sharedDirPath).mkdirs()
        val manager = sdkManager
        val sharedDir = sharedDirPath
        val code = PHYDSDKManager.EnvironmentCode.PROD
        manager.initialize(300, tmpDir, sharedDir, code, context)
        manager.setCallback(this)
        dirsReady = true
    }

    /**
     * Flow for ending a measurement and uploading logs. If connected, stopMeasurement leads
     * through onMeasurementStopped and post-processing to onPostProcessFinished, which calls
     * onUnavailable. Otherwise onUnavailable runs at once. If leftover data remains, it is
     * processed first, and onProcessRemainDataFinished then calls onAvailable to upload.
     */
    fun beginDetection(updateUi: Boolean = true) {
        uiUpdate = updateUi
        sessionPending = true
        listener = object : LocalListener {
            override fun onAvailable() {
                startDrivingIdUpload()
            }

            override fun onUnavailable() {
                if (isSdkReady() == true) {
                    sdkManager.processRemainData()
                } else {
                    startDrivingIdUpload()
                }
            }
        }
        if (isConnected == true) {
            sdkManager.stopMeasurement()
        } else {
            listener?.onUnavailable()
        }
    }

    /**
     * Uploads new logs only while no session is pending; a pending session handles its uploads
     * through its own listener.
     */
    override fun onDriveLogCreated() {
        if (sessionPending == true) {
            return
        }
        startDrivingIdUpload()
    }

    private fun notifyMainActivityOnUi() {
        activity?.updateDriveMeasureState()
    }

    /**
     * 運転検知パラメータを取得します。
     * @param listener 応答を受け取るリスナーです。nullの場合は、取得したパラメータを保存する既定のリスナーを使います。
     * @return なし
     */
    private fun requestParameters(listener: InsuranceServerManager.ResponseListener?) {
        // A caller-supplied listener replaces the default one, which only stores the parameter;
        // fetchParameters always supplies one so it can chain the next request.
        val responseListener =
            if (listener != null) listener else object : InsuranceServerManager.ResponseListener {
                override fun onResponse(response: Response) {
                    var bytes = response.body()?.bytes()
                    if (InsuranceServerManager.parseResultCode(
                            bytes.toString(),
                            response.code()
                        ) != 20001
                    ) {
                        // When the server does not return 20001, it uses the last stored Base64
                        // copy; if none exists, an error dialog lets the user retry the whole
                        // parameter chain.
                        val saved = preferenceManager.getDriveDetectorParameter()
                        if (saved == null) {
                            onError()
                            return
                        }
                        driveParameter = Base64.decode(saved, 0)
                    } else {
                        InsuranceServerManager.ResponseListener.ResponseListenerDefaults.onResponseDefault(
                            this,
                            response
                        )
                        // A null body is stored as an empty array, so driveParameter is always
                        // initialized on this path.
                        driveParameter = if (bytes != null) bytes else "".toByteArray()
                        val encoded = Base64.encodeToString(driveParameter, Base64.DEFAULT)
                        preferenceManager.setDriveDetectorParameter(encoded)
                    }
                }

                override fun onError() {
                    InsuranceServerManager.showErrorDialog(
                        View.OnClickListener {},
                        View.OnClickListener { fetchParameters() }
                    )
                }
            }
        InsuranceServerManager.fetchDriveDetectionParams(responseListener)
    }

    /**
     * 契約状態に含まれるパラメータIDでリスクパラメータを取得します。
     * @param listener 応答を受け取るリスナーです。nullの場合は、取得したパラメータを保存する既定のリスナーを使います。
     * @return なし
     */
    private fun requestContractData(listener: InsuranceServerManager.ResponseListener?) {
        // Returns with no request and no callback when no status is cached or the active contract
        // has no parameterId. The caller's listener is then never called, and the chain stops
        // here.
        val status = preferenceManager.parseInsuranceStatus() ?: return
        val contract = status.getActiveContract()
        val parameterId = contract?.parameterId
        if (parameterId == null) {
            return
        }
        val responseListener =
            if (listener != null) listener else object : InsuranceServerManager.ResponseListener {
                override fun onResponse(response: Response) {
                    var bytes = response.body()?.bytes()
                    if (InsuranceServerManager.parseResultCode(
                            bytes.toString(),
                            response.code()
                        ) != 20001
                    ) {
                        val saved = preferenceManager.getRiskEstimationParameter()
                        if (saved == null) {
                            onError()
                            return
                        }
                        // Same fallback as the drive parameter: use the stored Base64 copy, or
                        // show the retry dialog if there is none.
                        riskParameter = Base64.decode(saved, Base64.DEFAULT)
                    } else {
                        InsuranceServerManager.ResponseListener.ResponseListenerDefaults.onResponseDefault(
                            this,
                            response
                        )
                        riskParameter = if (bytes != null) bytes else "".toByteArray()
                        val encoded = Base64.encodeToString(riskParameter, Base64.DEFAULT)
                        preferenceManager.setRiskEstimationParameter(encoded)
                    }
                }

                override fun onError() {
                    InsuranceServerManager.showErrorDialog(
                        View.OnClickListener {},
                        View.OnClickListener { fetchParameters() }
                    )
                }
            }
        InsuranceServerManager.fetchRiskFactorParams(parameterId, responseListener)
    }

    private fun reportDriveScore() {
        // Logs only when drive records are enabled and a logger exists from attachActivity.
        if (applicationConfig.enableDriveRecord()
                .get() == true && analytics != null
        ) {
            val map = HashMap<String, String>()
            val score = applicationConfig.driveInsuranceScore()
                .get()
            val scoreConfig = DriveScoreConfig
            // Thresholds are checked from highest to lowest, and the first match wins. For
            // example, a score of at least grade80.minScore but under grade90.minScore logs rank
            // 4, and a score under every threshold logs 0.
            if (scoreConfig.grade90.minScore <= score) {
                map["reslt"] = "5"
            } else if (scoreConfig.grade80.minScore <= score) {
                map["reslt"] = "4"
            } else if (scoreConfig.grade70.minScore <= score) {
                map["reslt"] = "3"
            } else if (scoreConfig.grade60
                    .minScore <= score
            ) {
                map["reslt"] = "2"
            } else if (scoreConfig.grade0.minScore <= score) {
                map["reslt"] = "1"
            } else {
                map["reslt"] = "0"
            }
            LogHelper.logEvent(analytics ?: return, "drlog_rank", map)
        }
    }

    /**
     * Reads the JSON stats file the SDK names in onStats and logs each forbidden_length as a key
     * with its count, plus the time value, which defaults to 0.0.
     */
    private fun reportForbiddenHistogram(context: Context, filePath: String?) {
        val json = FileUtils2.readTextFile(filePath)
        if (TextUtils.isEmpty(json)) {
            return
        }
        val root = JSONObject(json)
        val time = root.optDouble("time", 0.0)
        val params = HashMap<String, String>()
        params["time"] = time.toString()
        val histogram = root.getJSONArray("histogram")
        // An empty or missing file and an empty histogram both end the method without logging.
        if (histogram.length() == 0) {
            return
        }
        // Reads indexes 0 through 299. An entry with an empty forbidden_length returns without
        // logging, so the event is sent only when all 300 entries give a length.
        for (i in 0..299) {
            val entry = histogram.getJSONObject(i)
            val length = "" + entry.optString("forbidden_length", "")
            if (length == "") return
            params[length] = entry.optString("count", "0").toString()
        }
        LogHelper.logTopEvent(context, "ForbiddenHistogramGet", params)
    }

    private fun showNotification(title: String?, text: String?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Tapping the notification opens MainActivity with the extra send=start_drive_connect.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("send", "start_drive_connect")
        }
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                context,
                10008,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        // The notification cancels itself when tapped and expires after 86400000 ms, which is 24
        // hours.
        val notification = NotificationBuilderFactory(context)
            .createBuilder(NaviNotificationChannel.DRIVE_MEASURE)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_ynotification)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setTimeoutAfter(86400000L)
            .build()
        // The start and completion notifications share id 7, so each one replaces the last.
        manager.notify(7, notification)
    }

    /**
     * Only in CONTRACT mode, fetches the encryption key and hands it to the SDK; the token is
     * force-unwrapped, so a missing token throws here.
     */
    fun uploadContractStatus() {
        if (contractMode != CONTRACT_MODE.CONTRACT) {
            return
        }
        val token = DomainRegistry.ensureInstance().loginService.accessToken.token
        InsuranceServerManager.fetchEncryptionKey(
            token!!,
            object : InsuranceServerManager.ResponseListener {
                override fun onResponse(response: Response) {
                    InsuranceServerManager.ResponseListener.ResponseListenerDefaults.onResponseDefault(
                        this,
                        response
                    )
                    val body = response.body(
                    )?.string()
                    // A result other than 20001 goes to onError and the 60-second retry; a null
                    // body after success sets no key and does not retry.
                    if (InsuranceServerManager.parseResultCode(
                            body,
                            response.code()
                        ) != 20001
                    ) {
                        onError()
                        return
                    }
                    if (body == null) {
                        return
                    }
                    sdkManager.setEncryptKey(body)
                }

                override fun onError() {
                    // Retries once after 60 seconds, and only if the measurement is still
                    // connected; each failed retry schedules another one.
                    Timer().schedule(
                        object : TimerTask() {
                            override fun run() {
                                if (isConnected == true) {
                                    uploadContractStatus()
                                }
                            }
                        },
                        60000L,
                    )
                }
            })
    }

    /**
     * Chains three steps: drive detection parameters, then risk parameters via
     * requestContractData, then beginContractSession. Each step falls back to its stored copy when
     * the server result is not 20001, and any error shows a dialog whose retry button restarts
     * from the first step.
     */
    private fun fetchParameters() {
        val riskListener = object : InsuranceServerManager.ResponseListener {
            override fun onResponse(response: Response) {
                var bytes = response.body()?.bytes()
                if (InsuranceServerManager.parseResultCode(
                        bytes.toString(),
                        response.code()
                    ) != 20001
                ) {
                    val saved = preferenceManager.getRiskEstimationParameter()
                    if (saved == null) {
                        onError()
                        return
                    }
                    riskParameter = Base64.decode(saved, Base64.DEFAULT)
                    // The measurement starts on both the fallback and the success path, as long as
                    // some risk parameter was found.
                    beginContractSession()
                } else {
                    InsuranceServerManager.ResponseListener.ResponseListenerDefaults.onResponseDefault(
                        this,
                        response
                    )
                    riskParameter = if (bytes != null) bytes else "".toByteArray()
                    val encoded = Base64.encodeToString(riskParameter, Base64.DEFAULT)
                    preferenceManager.setRiskEstimationParameter(encoded)
                    beginContractSession()
                }
            }

            override fun onError() {
                InsuranceServerManager.showErrorDialog(
                    View.OnClickListener {},
                    View.OnClickListener { fetchParameters() }
                )
            }
        }
        requestParameters(object : InsuranceServerManager.ResponseListener {
            override fun onResponse(response: Response) {
                var bytes = response.body()?.bytes()
                if (InsuranceServerManager.parseResultCode(
                        bytes.toString(),
                        response.code()
                    ) != 20001
                ) {
                    val saved = preferenceManager.getDriveDetectorParameter()
                    if (saved == null) {
                        onError()
                        return
                    }
                    driveParameter = Base64.decode(saved, 0)
                    // Goes on to the risk parameters even when the drive parameter came from the
                    // stored copy.
                    requestContractData(riskListener)
                } else {
                    InsuranceServerManager.ResponseListener.ResponseListenerDefaults.onResponseDefault(
                        this,
                        response
                    )
                    driveParameter = if (bytes != null) bytes else "".toByteArray()
                    val encoded = Base64.encodeToString(driveParameter, Base64.DEFAULT)
                    preferenceManager.setDriveDetectorParameter(encoded)
                    requestContractData(riskListener)
                }
            }

            override fun onError() {
                InsuranceServerManager.showErrorDialog(
                    View.OnClickListener {},
                    View.OnClickListener { fetchParameters() }
                )
            }
        })
    }

    /**
     * Safety net for a missing score: onDrivingScore cancels this timer. If 90 seconds pass first,
     * the current score is logged; with drive records enabled and no score event yet, -2 is stored
     * and an empty CalculationEvent is posted so listeners update.
     */
    private fun scheduleTimeout() {
        timer = Timer()
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    reportDriveScore()
                    if (driveRecord == null && applicationConfig.enableDriveRecord()
                            .get() == true
                    ) {
                        applicationConfig.driveInsuranceScore()
                            .set(-2)
                        EventBus.getDefault().post(DriveRecordFragment.CalculationEvent())
                    }
                }
            },
            90000L
        )
    }

    /**
     * Builds the SDK mode and payloads from contractMode. UN_CONTRACT sends empty parameters and
     * an empty user JSON, and CONTRACT sends both fetched parameters and a user JSON with the
     * current beacon info and stored token; any other mode returns without starting.
     */
    private fun beginContractSession() {
        val sdkMode: PHYDSDKManager.ContractMode
        val drivePayload: ByteArray
        val riskPayload: ByteArray
        val user: String
        when (contractMode) {
            CONTRACT_MODE.UN_CONTRACT -> {
                sdkMode = PHYDSDKManager.ContractMode.YAHOO_UNCONTRACT
                drivePayload = "".toByteArray()
                riskPayload = "".toByteArray()
                user = "{}"
            }
            CONTRACT_MODE.CONTRACT -> {
                sdkMode = PHYDSDKManager.ContractMode.YAHOO_CONTRACT
                drivePayload = driveParameter
                riskPayload = riskParameter
                val beaconMm = BeaconCallbackDispatcher.currentInfo?.toHexString()
                user = "{ \"beaconMm\":\"" + beaconMm + "\"," +
                        "\"mdid\":\"" + preferenceManager.getSonpoToken() + "\"}"
            }
            else -> return
        }
        val osVersion = Build.VERSION.RELEASE
        val model = Build.MODEL
        val appVersion = VersionInfo.getVersionName(context)
        // Device JSON built by string joining; the OS version, model and app version go in as
        // given.
        val device =
            "{" +
                    "\"os\":\"Android\"," +
                    "\"osVersion\":\"" + osVersion + "\"," +
                    "\"model\":\"" + model + "\"," +
                    "\"appVersion\":\"" + appVersion + "\"" +
                    "}"
        // The new thread only posts to the main looper, so startMeasurement itself runs on the
        // main thread after the current work finishes.
        val handler = Handler(Looper.getMainLooper())
        Thread({
            postContractSession(handler, sdkMode, user, device, drivePayload, riskPayload)
        }).start()
    }

    private fun postStopDetection(handler: Handler) {
        handler.post { stopDetection() }
    }

    /**
     * Processing leftover data ends in onProcessRemainDataFinished, which calls the current
     * listener's onAvailable.
     */
    private fun stopDetection() {
        sdkManager.processRemainData()
    }

    private fun postContractSession(
        handler: Handler,
        mode: PHYDSDKManager.ContractMode,
        user: String,
        device: String,
        driveDetectorParameter: ByteArray,
        riskEsiParam: ByteArray
    ) {
        handler.post({
            startContractSession(
                mode,
                user,
                device,
                driveDetectorParameter,
                riskEsiParam
            )
        })
    }

    private fun startContractSession(
        mode: PHYDSDKManager.ContractMode,
        user: String,
        device: String,
        driveDetectorParameter: ByteArray,
        riskEsiParam: ByteArray
    ) {
        // The boolean argument is always false here.
        sdkManager.startMeasurement(
            mode,
            user,
            device,
            false,
            driveDetectorParameter,
            riskEsiParam
        )
    }

    /**
     * Stops the current measurement only when the given mode matches the current one and a
     * measurement is connected. Every caller in this object passes contractMode, so the connection
     * check decides; the stop runs on the main looper.
     */
    fun refreshContractMode(mode: CONTRACT_MODE) {
        if (mode != contractMode || isConnected == false) {
            return
        }
        val handler = Handler(Looper.getMainLooper())
        Thread({ postStartDetection(handler) }).start()
    }

    private fun postStartDetection(handler: Handler) {
        handler.post { startDetection() }
    }

    private fun startDetection() {
        sdkManager.stopMeasurement()
    }

    /**
     * Marks the SDK as disconnected and uninitialized before ending it, so a later beginSession
     * runs initSdk again.
     */
    fun resetState() {
        isConnected = false
        dirsReady = false
        sdkManager.terminate()
    }

    /**
     * 未アップロードのdrivingIDをアップロードします。
     *
     * 未アップロードのdrivingIDを最大20個取得して順にアップロードし、null要素に達するか停止が要求された時点で終了します。
     * drivingIDのアップロードには正常時20001が返却され、アップロード済みのdrivingIDは除外されます。
     */
    fun startDrivingIdUpload() {
        if (stopRequested == true) {
            return
        }
        // Slots the SDK leaves empty stay null. For example, with three pending logs, indexes 0 to
        // 2 are uploaded and the loop breaks at index 3.
        val uuids = arrayOfNulls<UUID>(20)
        sdkManager.getDriveLogFiles(uuids)
        // Runs on a Timer thread with a 500 ms period, but the task cancels itself after its first
        // pass, so the uploads run once, one at a time.
        Timer().schedule(
            object : TimerTask() {
                override fun run() {
                    val task = this
                    val length = uuids.size
                    for (index in 0..length - 1) {
                        val uuid = uuids[index] ?: break
                        // Each upload waits on its own latch, so the next ID is sent only after a
                        // reply or an error.
                        val latch = CountDownLatch(1)
                        if (stopRequested == true) {
                            break
                        }
                        val mdid = preferenceManager.getSonpoToken()
                        val token = DomainRegistry.ensureInstance().loginService.accessToken.token
                        val drivingId = uuid.toString()
                        InsuranceServerManager.uploadTripLog(
                            mdid,
                            token,
                            drivingId,
                            object : InsuranceServerManager.ResponseListener {
                                override fun onResponse(response: Response) {
                                    val body = response.body()?.string()
                                    if (InsuranceServerManager.parseResultCode(
                                            body,
                                            response.code()
                                        ) == 20001
                                    ) {
                                        // On success the SDK marks this log as uploaded, so it is
                                        // not returned again.
                                        sdkManager.uploadResponseDriveLogFile(uuid)
                                    } else {
                                        // A non-success result ends the session; TimerTask.cancel
                                        // only stops later runs and does not end the current loop.
                                        stopSession()
                                        task.cancel()
                                    }
                                    latch.countDown()
                                }

                                override fun onError() {
                                    InsuranceServerManager.ResponseListener.ResponseListenerDefaults.onErrorDefault(
                                        this
                                    )
                                    latch.countDown()
                                }
                            })
                        latch.await()
                    }
                    // Ends the session after the last upload whatever the results were;
                    // stopSession does nothing if an earlier call already cleared sessionPending.
                    stopSession()
                    cancel()
                }
            },
            0L,
            500L,
        )
    }

    fun stopSession() {
        if (sessionPending == true) {
            sdkManager.clearAllData()
            if (uiUpdate == true) {
                activity?.runOnUiThread({ notifyMainActivityOnUi() })
            }
            InsuranceServerManager.clearSession()
            sessionPending = false
        }
    }

    /**
     * 保険状態を許可します。
     * @param mode 保険種別を指定します。許可されている保険種別と一致しない場合、何も行いません。
     * @return なし
     */
    fun requestContractMode(mode: CONTRACT_MODE) {
        // Does nothing while measuring, when both contractant and guidance are enabled, or when
        // the server status does not match the requested mode.
        if (isConnected == true) return
        val instance = GuidanceStatus.INSTANCE
        if ((instance.isContractantEnabled() && instance.isGuidanceEnabled()) == true) {
            return
        }
        if (matchesServerMode(mode) == false) {
            return
        }
        this.contractMode = mode
        // On onAvailable, UN_CONTRACT starts measuring with empty parameters and CONTRACT first
        // fetches parameters. The listener's onUnavailable does nothing, so a post-process
        // callback leaves this flow unchanged.
        listener = object : LocalListener {
            override fun onAvailable() {
                when (contractMode) {
                    CONTRACT_MODE.UN_CONTRACT -> beginContractSession()
                    CONTRACT_MODE.CONTRACT -> fetchParameters()
                    else -> {}
                }
            }

            override fun onUnavailable() {}
        }
        // Leftover data is processed first, and its finish callback calls onAvailable. On the
        // timeout retry, retryPending skips that step and also clears the flag.
        if (isSdkReady() == true && retryPending == false) {
            val handler = Handler(Looper.getMainLooper())
            Thread({ postStopDetection(handler) }).start()
        } else {
            retryPending = false
            listener?.onAvailable()
        }
    }

    /**
     * Stops the measurement, and the later onPostProcessFinished clears the listener and asks for
     * the same contract mode again with retryPending set. isConnected is already false by then, so
     * the request is not rejected.
     */
    override fun onTimeout() {
        listener = object : LocalListener {
            override fun onAvailable() {}
            override fun onUnavailable() {
                listener = null
                retryPending = true
                requestContractMode(contractMode)
            }
        }
        refreshContractMode(contractMode)
    }

    /**
     * Both drive callbacks stop the current measurement if one is connected.
     */
    override fun onDriveStarted() {
        refreshContractMode(contractMode)
    }

    override fun onDriveDetected() {
        refreshContractMode(contractMode)
    }

    /**
     * Acts only on success: it logs the histogram from the stats file and then tells the SDK this
     * drive's result was handled.
     */
    override fun onStats(code: PHYDSDKManager.LibErrorCode, drivingId: UUID, filePath: String?) {
        if (code != PHYDSDKManager.LibErrorCode.NO_ERROR) {
            return
        }
        reportForbiddenHistogram(context, filePath)
        sdkManager.uploadResponseDrivingResult(drivingId)
    }

    /**
     * Runs the current listener's onUnavailable but keeps the listener; only
     * onProcessRemainDataFinished and the timeout retry clear it.
     */
    override fun onPostProcessFinished(code: PHYDSDKManager.LibErrorCode, drivingId: UUID) {
        listener?.onUnavailable()
    }

    /**
     * A cancel triggered by onBehaviorError ends up here, and this stops any measurement still
     * connected.
     */
    override fun onMeasurementCanceled(code: PHYDSDKManager.LibErrorCode, drivingId: UUID) {
        refreshContractMode(contractMode)
    }

    /**
     * On success, marks the measurement as connected, fetches the encryption key, stores -3 as the
     * score, and clears the last score event. On failure, the mode goes back to NOT_SET, so a
     * later beginContractSession does nothing until a mode is requested again.
     */
    override fun onMeasurementStarted(code: PHYDSDKManager.LibErrorCode, drivingId: UUID) {
        if (code == PHYDSDKManager.LibErrorCode.NO_ERROR) {
            isConnected = true
            uploadContractStatus()
            applicationConfig.driveInsuranceScore()
                .set(-3)
            driveRecord = null
            if (contractMode == CONTRACT_MODE.CONTRACT) {
                showNotification(
                    context.resources.getString(R.string.insurance_notify_sub_title),
                    context.resources.getString(R.string.insurance_notify_desc)
                )
            }
        } else {
            contractMode = CONTRACT_MODE.NOT_SET
        }
    }

    /**
     * Calls onAvailable once and clears the listener, so a repeated callback does nothing.
     */
    override fun onProcessRemainDataFinished(code: PHYDSDKManager.LibErrorCode) {
        listener?.onAvailable()
        listener = null
    }

    override fun onBehaviorError(code: PHYDSDKManager.LibErrorCode, drivingId: UUID) {
        sdkManager.cancelMeasurement()
    }

    /**
     * On success, marks the measurement as disconnected, starts post-processing, and arms the
     * 90-second score timeout; a failed stop changes nothing.
     */
    override fun onMeasurementStopped(code: PHYDSDKManager.LibErrorCode, drivingId: UUID) {
        if (code == PHYDSDKManager.LibErrorCode.NO_ERROR) {
            isConnected = false
            sdkManager.startPostProcess(drivingId)
            scheduleTimeout()
            if (contractMode == CONTRACT_MODE.CONTRACT) {
                showNotification(
                    context.resources.getString(R.string.insurance_card_complete_notify_sub_title),
                    context.resources.getString(R.string.insurance_card_complete_notify_desc)
                )
            }
        }
    }

    /**
     * Cancels the timeout armed in onMeasurementStopped; timer is lateinit, so this needs
     * scheduleTimeout to have run first. On debug-signed builds with the debug toggle on, the
     * stored debug score replaces the SDK score. Storing the event in driveRecord keeps a later
     * timeout from writing -2.
     */
    override fun onDrivingScore(cashbackRank: Int, driveScore: Int, drivingId: UUID, effectiveDuration: Long) {
        timer.cancel()
        if (applicationConfig.enableDriveRecord().get() == true) {
            val score = if (DebugBuildChecker.isDebugSigned(activity)) {
                val debugEnabled = applicationConfig.enableDebugDriveRecord().get() == true
                if (debugEnabled) applicationConfig.debugDriveScore().get() else driveScore
            } else {
                driveScore
            }
            applicationConfig.driveInsuranceScore().set(score)
            reportDriveScore()
            val event = DriveRecordFragment.CalculationEvent()
            driveRecord = event
            EventBus.getDefault().post(event)
        }
    }

    /**
     * Passes the two bounds to the SDK only while measuring; otherwise the values are dropped.
     */
    fun updateDriveScore(lower: Int, upper: Int) {
        if (isConnected == true) {
            sdkManager.setBeaconCapacitance(lower, upper)
        }
    }

    /**
     * Teardown through the same listener flow. If connected, the stop leads through
     * post-processing to onUnavailable, which resets the state; otherwise the state resets at
     * once.
     */
    fun finalize() {
        listener = object : LocalListener {
            override fun onAvailable() {
            }

            override fun onUnavailable() {
                resetState()
            }
        }
        if (isConnected == true) {
            sdkManager.stopMeasurement()
        } else {
            listener?.onUnavailable()
        }
    }
}
