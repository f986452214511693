package app.beacon4

import android.app.AlertDialog
import android.view.View
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.Collections
import java.util.UUID

/**
 * Client of the drive insurance server: the contract status of the connected beacon, the SDK's drive
 * detection and risk parameters, the data encryption key and the upload of measured trips. Each
 * request answers through a [ResponseListener] on OkHttp's thread.
 *
 * The server's address is [baseUrl] (setting `insurance.server.url`); stubs/ holds a replacement
 * server that runs on this machine.
 */
object InsuranceServerManager {

    /** Result code of a successful request. */
    private const val RESULT_OK = 20001

    /** Result code of a failed request. */
    private const val RESULT_ERROR = 50000

    /** The status code used while no contract status is known: not contracted. */
    private const val STATUS_UNKNOWN = 4

    var baseUrl: String = System.getProperty("insurance.server.url", "https://insurance.example/api/v1")

    private val client = OkHttpClient()
    private val calls = Collections.synchronizedList(ArrayList<Call>())
    private var sessionId: String? = null
    private var sdkStatusCode = STATUS_UNKNOWN

    interface ResponseListener {
        fun onResponse(response: Response) {
            ResponseListenerDefaults.onResponseDefault(this, response)
        }

        fun onError() {
            ResponseListenerDefaults.onErrorDefault(this)
        }

        /**
         * What every listener does unless it says otherwise: a reply carries the server's session
         * id (header X-Session-Id), which later requests send back; a failure shows the default
         * error.
         */
        object ResponseListenerDefaults {
            fun onResponseDefault(listener: ResponseListener, response: Response) {
                response.header("X-Session-Id")?.let { sessionId = it }
            }

            fun onErrorDefault(listener: ResponseListener) {
                showDefaultError()
            }
        }
    }

    /** The id of this session with the server; a new one after [clearSession]. */
    fun getSessionId(): String {
        return sessionId ?: UUID.randomUUID().toString().also { sessionId = it }
    }

    fun clearSession() {
        sessionId = null
    }

    /** The active contract's status code from the last contract status reply (4: not contracted). */
    fun getSdkStatusCode(): Int = sdkStatusCode

    /**
     * The result code of a reply: `result.code` of a JSON body; a body that is not JSON (the
     * parameter files) counts as success on HTTP 200.
     */
    fun parseResultCode(body: String?, httpCode: Int): Int {
        try {
            return JSONObject(body ?: "").getJSONObject("result").getInt("code")
        } catch (e: Exception) {
            return if (httpCode == 200) RESULT_OK else RESULT_ERROR
        }
    }

    /** Links the user's sign-in with the insurance contract, under the session id. */
    fun activate(sessionId: String?, token: String?, listener: ResponseListener) {
        val form = FormBody.Builder().add("sessionId", sessionId ?: "").build()
        enqueue(request("/activate", token).post(form).build(), listener)
    }

    /** The contracts of the user (mdid); its status code is kept for [getSdkStatusCode]. */
    fun requestContractStatus(mdid: String?, token: String?, listener: ResponseListener) {
        val url = baseUrl + "/contracts?mdid=" + (mdid ?: "")
        val request = Request.Builder().url(url).apply { auth(this, token) }.build()
        enqueue(request, object : ResponseListener {
            override fun onResponse(response: Response) {
                // the body is read once here and handed on in a copy of the response
                val body = response.body()?.string()
                if (body != null && parseResultCode(body, response.code()) == RESULT_OK) {
                    try {
                        sdkStatusCode = ContractResponse(JSONObject(body)).getActiveStatus()
                    } catch (ignored: Exception) {
                    }
                }
                val copy = response.newBuilder()
                    .body(okhttp3.ResponseBody.create(response.body()?.contentType(), body ?: ""))
                    .build()
                listener.onResponse(copy)
            }

            override fun onError() {
                listener.onError()
            }
        })
    }

    fun fetchDriveDetectionParams(listener: ResponseListener) {
        enqueue(request("/parameters/drive-detector", null).build(), listener)
    }

    fun fetchRiskFactorParams(parameterId: String, listener: ResponseListener) {
        enqueue(request("/parameters/risk-factor/$parameterId", null).build(), listener)
    }

    fun fetchEncryptionKey(token: String, listener: ResponseListener) {
        enqueue(request("/encryption-key", token).build(), listener)
    }

    /** Uploads one measured trip (its drivingId) of the user (mdid). */
    fun uploadTripLog(mdid: String?, token: String?, drivingId: String, listener: ResponseListener) {
        val form = FormBody.Builder().add("mdid", mdid ?: "").add("drivingId", drivingId).build()
        enqueue(request("/trips", token).post(form).build(), listener)
    }

    /** Cancels every request still running. */
    fun cancelRequests() {
        synchronized(calls) {
            calls.forEach { it.cancel() }
            calls.clear()
        }
    }

    fun showDefaultError() {
        showErrorDialog(null, null)
    }

    /** The connection error dialog: the negative button cancels, the positive one retries. */
    fun showErrorDialog(onCancel: View.OnClickListener?, onRetry: View.OnClickListener?) {
        val activity = MainActivityHolder.getMainActivity() ?: return
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setTitle(R.string.insurance_error_title)
                .setMessage(R.string.insurance_error_message)
                .setNegativeButton(R.string.bt_msg_000004) { dialog, _ ->
                    onCancel?.onClick(null)
                    dialog.dismiss()
                }
            if (onRetry != null) {
                builder.setPositiveButton(R.string.insurance_error_retry) { dialog, _ ->
                    onRetry.onClick(null)
                    dialog.dismiss()
                }
            }
            builder.show()
        }
    }

    private fun request(path: String, token: String?): Request.Builder {
        return Request.Builder().url(baseUrl + path).apply { auth(this, token) }
    }

    private fun auth(builder: Request.Builder, token: String?) {
        if (!token.isNullOrEmpty()) {
            builder.header("Authorization", "Bearer $token")
        }
        sessionId?.let { builder.header("X-Session-Id", it) }
    }

    private fun enqueue(request: Request, listener: ResponseListener) {
        val call = client.newCall(request)
        calls.add(call)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                calls.remove(call)
                if (!call.isCanceled) {
                    listener.onError()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                calls.remove(call)
                // Closed once the listener returns; a listener that read the body has closed it.
                response.use { listener.onResponse(it) }
            }
        })
    }
}
