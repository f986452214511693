/*
 * Sends HTTP GET beacons and reports the outcome to an optional listener. send hands each request
 * to one shared BeaconExecutor. That executor runs sendRequest through TaskExecutor when it is
 * running and accepts the task, and on a new Thread otherwise. sendRequest may append a
 * cache-busting parameter, runs executeRequest, and calls onSuccess only for status 200.
 * executeRequest collects status, message, headers and body into HttpResponseData.
 */
package beacon

import android.net.Uri
import android.webkit.URLUtil
import yjad.util.Logger
import yjad.util.TaskExecutor
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.SecureRandom
import java.util.concurrent.RejectedExecutionException
import javax.net.ssl.HttpsURLConnection

object BeaconSender {

  /**
   * A single stateless executor shared by every send call.
   */
  @JvmField
  val dispatcher: BeaconExecutor = BeaconExecutor()

  /**
   * ビーコンリクエストを送る.
   *
   * @param data リクエスト情報.
   */
  @JvmStatic
  fun send(data: BeaconRequestData) {
    dispatcher.dispatch(data)
  }





  class BeaconExecutor {

    fun dispatch(data: BeaconRequestData) {
      val runnable = Runnable { sendRequest(data) }

      // If TaskExecutor rejects the task, the request falls back to a dedicated thread instead of
      // being dropped. A successful submit returns before any thread is started.
      val thread = if (TaskExecutor.isRunning) {
        try {
          TaskExecutor.submit(runnable)
          return
        } catch (e: RejectedExecutionException) {
          Thread(runnable)
        }
      } else {
        Thread(runnable)
      }

      thread.start()
    }

    companion object {
      fun sendRequest(data: BeaconRequestData) {
        val logger = Logger
        logger.debug("[ START BEACON REQUEST ]")
        // With the cache buster on, a parameter r holding a SecureRandom double is appended, so
        // each URL differs. For example, p?a=1 becomes p?a=1&r=0.73...
        val url = if (data.cacheBusterEnabled) {
          Uri.parse(data.url)
                  .buildUpon()
                  .also { builder -> builder.appendQueryParameter("r", SecureRandom().nextDouble().toString()) }
                  .build()
                  .toString()
        } else {
          data.url
        }
        val requestData = HttpRequestData(url, data.headers)

        val httpResponse = executeRequest(requestData)
        // Any status other than exactly 200 counts as failure. So does a null response (blank,
        // malformed or unopenable URL) and -1, used when no status could be read.
        if (httpResponse?.statusCode == 200) {
          data.listener?.onSuccess()
        } else {
          logger.warn("beacon request failed")
          data.listener?.onFailure()
        }
      }

      /** GET リクエストを実行する. URL が空か接続を作れない場合は null. */
      private fun executeRequest(requestData: HttpRequestData): HttpResponseData? {
        if (requestData.url.isBlank()) {
          return null
        }
        val logger = Logger
        val url = try {
          URL(requestData.url)
        } catch (e: MalformedURLException) {
          logger.error("Invalid request URL : ${requestData.url}")
          logger.error(e.toString())
          return null
        }
        // Both branches yield an HttpURLConnection; the HTTPS cast only narrows the type for https
        // URLs.
        val connection: HttpURLConnection = try {
          if (URLUtil.isHttpsUrl(requestData.url)) {
            url.openConnection() as HttpsURLConnection
          } else {
            url.openConnection() as HttpURLConnection
          }
        } catch (e: IOException) {
          logger.error("Failed to create connect instance")
          logger.error(e.toString())
          return null
        }

        logger.debug("[ START HTTP REQUEST ]")
        logger.debug("Request URL : " + requestData.url)
        logger.debug("[ HTTP HEADER ]")
        val headers = requestData.header
        if (headers != null) {
          for ((key, value) in headers) {
            connection.setRequestProperty(key, value)
            logger.debug("$key : (hidden)")
          }
        }
        connection.requestMethod = "GET"
        connection.connectTimeout = 20000
        connection.readTimeout = 20000
        // A failed connect is only logged. The responseCode call below connects again if needed,
        // and if that fails the status becomes -1.
        try {
          connection.connect()
        } catch (e: IOException) {
          logger.warn("Failed to connect")
          logger.warn(e.toString())
        }

        logger.debug("[ HTTP RESPONSE ]")
        val responseCode = try {
          connection.responseCode
        } catch (e: IOException) {
          logger.warn("Failed to get status code")
          logger.warn(e.toString())
          -1
        }
        logger.debug("HTTP Response Code : $responseCode")
        val responseMessage: String? = try {
          connection.responseMessage
        } catch (e: IOException) {
          logger.warn("Failed to get message")
          logger.warn(e.toString())
          null
        }
        logger.debug("HTTP Response Message : $responseMessage")

        val responseHeaders = HashMap<String, String>()
        // The null key, which HttpURLConnection uses for the status line, is skipped. Only one
        // value is kept per header name.
        for (key in connection.headerFields.keys) {
          if (key == null) {
            continue
          }
          val headerField: String = connection.getHeaderField(key)
          responseHeaders[key] = headerField
        }

        val builder = StringBuilder()
        var reader: BufferedReader? = null
        // The body is read line by line and joined without line separators. For error statuses
        // inputStream throws IOException, so the body becomes null while status and headers are
        // still returned.
        val responseBody: String? = try {
          reader = BufferedReader(InputStreamReader(connection.inputStream))
          while (true) {
            val line = reader.readLine() ?: break
            builder.append(line)
          }
          builder.toString()
        } catch (e: IOException) {
          logger.warn("Invalid Response Body")
          logger.warn(e.toString())
          null
        } finally {
          // Closing runs whether or not reading succeeded, and disconnect runs even if closing
          // throws.
          try {
            reader?.close()
            connection.errorStream?.close()
          } catch (e: IOException) {
            logger.warn("Failed to close reader")
            logger.warn(e.toString())
          }
          connection.disconnect()
        }

        return HttpResponseData(responseCode, responseMessage, responseHeaders, responseBody)
      }
    }
  }



}
