/*
 * A broadcast receiver that keeps the insurance SDK in step with the app's settings. Each
 * broadcast stores the context and a NaviController, registers as an observer of the
 * GuidanceStatus change notifier, and fetches the app settings JSON. On the first notification it
 * loads the app URLs, falling back to the bundled appinfo.json. When a usable insurance status
 * exists, it then starts the drive insurance SDK and asks for the contract status. AuthCallback
 * reads this receiver's session, and it starts the beacon service only when the contractant flag
 * is off.
 */
package jp.co.weltalin.android.apps.navi.insurance

import ajax.AjaxConfig
import ajax.AjaxRequests
import ajax.JsonCallback
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.beacon4.BeaconCallbackDispatcher
import app.beacon4.ContractResponse
import app.beacon4.DriveInsuranceManager
import app.beacon4.GuidanceStatus
import app.beacon4.InsuranceServerManager
import app.domain.DomainRegistry
import app.navi.history.NaviController
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Observable
import java.util.Observer

/**
 * [InsuranceBootReceiver]: アプリ設定を取得して保険SDKの状態を同期するレシーバー
 */
class InsuranceBootReceiver : BroadcastReceiver(), Observer {
    /**
     * Kept from onReceive, because the later asynchronous callbacks have no context of their own.
     */
    private var context: Context? = null
    /**
     * Read by AuthCallback to store and check the insurance status.
     */
    private var session: NaviController? = null

    /**
     * Joins the lines without newlines, which JSON parsing tolerates. It returns null when there
     * is no context, and also on any read or parse error, which is logged.
     */
    private fun loadAppInfoJson(): JSONObject? {
        context ?: return null
        try {
            val inputStream = context!!.applicationContext.assets.open("appinfo.json")
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            val json = StringBuilder()
            var line: String? = null
            while (bufferedReader.readLine().also { line = it } != null) {
                json.append(line);
            }
            bufferedReader.close()
            inputStreamReader.close()
            return JSONObject(json.toString())

        } catch (e: java.lang.Exception) {
            DebugLog.logException(e)
        }
        return null
    }

    private fun syncUserSession() {
        // context
        if (context == null) {
            return
        }

        // check contractant
        val status = session?.parseInsuranceStatus()
        // Stops when no status can be parsed or when its active status is 4.
        if (status == null || status.getActiveStatus() == 4) {
            return
        }

        // sdk settings
        if (session != null && context != null) {
            // The session is non-null at this point, because a null session gives a null status
            // and returns above.
            DriveInsuranceManager.initContext(context!!, session!!)
        }
        // The steps run in this order: initContext, then initSdk, then startDrivingIdUpload.
        DriveInsuranceManager.initSdk()
        DriveInsuranceManager.startDrivingIdUpload()

        // sdk requests
        val natId = session?.sonpoToken
        val userToken = DomainRegistry.ensureInstance().loginService.accessToken.token
        // The SDK is already started here; the auth request also needs a sonpo token and a
        // non-empty access token.
        if (natId != null && userToken != "") {
            sendAuthRequest(natId, userToken)
        }
    }

    private fun sendAuthRequest(natId: String, userToken: String) {
        val handler = InsuranceServerManager
        // The callback holds this receiver so it can reach the session when the response arrives.
        handler.requestContractStatus(natId, userToken, AuthCallback(handler, this))
    }

    /**
     * Requests the default API setting, and uses the bundled asset when no JSON comes back. For
     * example, an asset of {"x":1} is wrapped as {"Result":[{"x":1}]}. setAppUrlOnly then runs,
     * followed by syncUserSession, and any exception is logged.
     */
    private fun loadAppUrls() {
        AjaxRequests.execJson(context, AppInfo.API.createDefaultSetting(), object : JsonCallback {
            override fun onCallbackAjax(obj: JSONObject?, exp: kotlin.Exception?, setting: AjaxConfig?) {
                try {
                    var json = obj
                    if (json == null) {
                        // The fallback is chosen only when obj is null. The exp argument is not
                        // checked.
                        json = JSONObject().put("Result", JSONArray().put(loadAppInfoJson()))
                    }
                    AppInfo.API.setAppUrlOnly(json)
                    syncUserSession()
                } catch (e: Exception) {
                    DebugLog.logException(e)
                }
            }

            override fun onCancelledAjax(setting: AjaxConfig) {
            }
        })
    }

    override fun onReceive(context: Context, intent: Intent) {
        this.context = context
        this.session = NaviController(context)
        // Registered before the settings request starts, so the observer is in place when the
        // response updates GuidanceStatus. The URL can be overridden through the system property
        // appsettings.url.
        GuidanceStatus.ChangeNotifier.INSTANCE.getInstance().addObserver(this)
        AjaxRequests.execJsonUrl(context, System.getProperty("appsettings.url", "https://static.example/dl/carnavi/appsettings_v1.json"), AppSettingsCallback())
    }

    /**
     * Only a ChangeNotifier starts loading URLs. stopRequested is then set to match the
     * contractant flag.
     */
    override fun update(observable: Observable, arg: Any?) {
        if (observable is GuidanceStatus.ChangeNotifier) {
            loadAppUrls()
            DriveInsuranceManager.stopRequested = GuidanceStatus.INSTANCE.isContractantEnabled()
        }
        // The observer is removed on every update, so each registration handles at most one
        // notification.
        GuidanceStatus.ChangeNotifier.INSTANCE.getInstance().deleteObserver(this)
    }

    companion object

    class AppSettingsCallback : JsonCallback {
        override fun onCallbackAjax(obj: JSONObject?, exp: kotlin.Exception?, setting: AjaxConfig?) {
            // Passes the JSON through even when it is null after a failed request.
            GuidanceStatus.INSTANCE.updateFromJson(obj)
        }

        override fun onCancelledAjax(setting: AjaxConfig) {
        }

    }

    class AuthCallback(private val manager: InsuranceServerManager, private val receiver: InsuranceBootReceiver) : InsuranceServerManager.ResponseListener {

        override fun onResponse(response: Response) {
            try {
                // The body is read once, because reading it as a string consumes it.
                val body = response.body()?.string()
                val code = this.manager.parseResultCode(body, response.code())
                // Only result code 20001 with a body counts as success, and every other outcome
                // goes to onError.
                if (code == 20001 && body != null) {
                    val res = ContractResponse(JSONObject(body))
                    // When there are no contracts, an error is shown and the SDK resumes, without
                    // saving the status.
                    if (res.isContractsNull()) {
                        this.manager.showDefaultError()
                        DriveInsuranceManager.resume()
                        return
                    }
                    // The raw response body is stored as the insurance status.
                    receiver.session?.setInsuranceStatus(body)
                    if (!GuidanceStatus.INSTANCE.isContractantEnabled()) {
                        BeaconCallbackDispatcher.initializeService()
                        BeaconCallbackDispatcher.syncBeacons()
                    }

                } else {
                    onError()
                }
            } catch (e: java.lang.Exception) {
                // Any parsing failure, or a failure reading the body, is handled like an error
                // response.
                onError()
            }
        }

        override fun onError() {
            // With no stored status nothing happens. Otherwise beacons start under the same
            // condition as on success, based on the status already stored.
            if (receiver.session?.parseInsuranceStatus() == null) {
                return
            } else if (!GuidanceStatus.INSTANCE.isContractantEnabled()) {
                BeaconCallbackDispatcher.initializeService()
                BeaconCallbackDispatcher.syncBeacons()
            }
        }
    }
}
