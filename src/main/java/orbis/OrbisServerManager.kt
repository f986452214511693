/*
 * Sends speed-camera lookups over HTTP and hands each result to a caller-supplied callback from a
 * background coroutine. fetchSpeedCameras builds a GET URL from the request parameters and the
 * configured base URL, then passes it to sendRequest. sendRequest runs the blocking call and
 * resends after one second whenever isRetryableStatus accepts the status. Every client built here
 * shares one OkHttp dispatcher.
 */
package orbis

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo
import jp.co.weltalin.android.apps.navi.orbis.OrbisRequestParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object OrbisServerManager {

    private val dispatcher: Dispatcher = Dispatcher()

    /**
     * One fetch ends in onResponse or onError. onResponse can carry a failing status once resends
     * run out, and that response is not closed here.
     */
    interface OrbisCallback {
        fun onResponse(response: Response)
        fun onError()
    }

    interface TextCallback {
        fun onResult(text: String)
    }

    /**
     * retryCount is the number of resends already made, and an exception from execute goes to
     * onError with no resend. Example: a 503 is resent at counts 1, 2 and 3, and a fourth 503
     * reaches onResponse.
     */
    private fun sendRequest(request: Request, listener: OrbisCallback, retryCount: Int = 0) {
        val client = OkHttpClient.Builder()
            .readTimeout(900L, TimeUnit.SECONDS)
            .writeTimeout(900L, TimeUnit.SECONDS)
            .connectTimeout(900L, TimeUnit.SECONDS)
            .dispatcher(dispatcher)
            .build()

        GlobalScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.Default) {
                try {
                    val response = client.newCall(request).execute()
                    if (isRetryableStatus(response.code())) {
                        // Resend after one second, up to three times for this request
                        if (retryCount < 3) {
                            // Only the last response is given to the listener, so each one that
                            // triggers a resend is closed here.
                            response.close()
                            // Each resend gets its own Timer thread and re-enters sendRequest with
                            // the same request and listener and the next count.
                            val timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    timer.cancel()
                                    sendRequest(request, listener, retryCount + 1)
                                }
                            }, 1000)
                        } else {
                            listener.onResponse(response)
                        }
                    } else {
                        listener.onResponse(response)
                    }
                } catch (e: Exception) {
                    listener.onError()
                }
            }
        }
    }

    fun fetchSpeedCameras(requestParam: OrbisRequestParam, listener: OrbisCallback) {
        val queryString = requestParam.toQueryString()
        val baseUrl = AppInfo.API.getUrl("speedcamera")

        // With no query string or base URL, no request is made and onError runs at once on the
        // caller's thread.
        if (queryString == null || baseUrl == null) {
            listener.onError()
            return
        }

        val url = baseUrl + "?" + queryString +
                "&appid=YOUR_APP_ID"

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        sendRequest(request, listener)
    }

    /**
     * Every status except 200, 400 and 404 is retried, so 500 and 503 are retried, and so are 201
     * and 301.
     */
    private fun isRetryableStatus(status: Int): Boolean =
        status != 200 && status != 400 && status != 404

    fun bindActivity(mainActivity: MainActivity) {
        // no-op
    }
}
