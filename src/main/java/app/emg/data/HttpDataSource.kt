/*
 * Fetches the configured URL as a string through an OkHttp client that is built lazily, with a 1
 * MiB disk cache under the app cache directory. The client is created on the first get() and
 * reused afterwards. A non-success status, a missing body and transport failures all surface as
 * EmgException network errors. An EmgException raised inside passes through unchanged, and
 * anything else is wrapped with status 0.
 */
package app.emg.data

import android.content.Context
import app.log2.LoggerHolder
import jp.co.weltalin.android.appnativeemg.appnativeemg.exception.EmgException
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

class HttpDataSource(context: Context, private val url: String) : ThrowingSupplier<String> {
    private val cacheDir: File = File(context.cacheDir, "http")
    private var client: OkHttpClient? = null

    override fun get(): String {
        val logger = LoggerHolder.instance.logger
        // The client is built once on first use, then kept in the field for later calls.
        val client = client ?: buildClient(cacheDir).also { this.client = it }
        try {
            // A max age of 10 minutes lets a cached response up to that age be served without
            // going to the network.
            val request = Request.Builder()
                .url(url)
                .cacheControl(CacheControl.Builder().maxAge(10, TimeUnit.MINUTES).build())
                .build()
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                val statusCode = response.code()
                logger.debug("HTTP request failed or empty body, status code: $statusCode")
                response.close()
                throw EmgException.networkError(statusCode, null)
            }
            val body = response.body() ?: throw EmgException.networkError(response.code(), null)
            val result = body.string()
            logger.info("HTTP request success: $url")
            logger.info(result)
            body.close()
            return result
        } catch (e: Exception) {
            logger.error("Network Request Failed", e)
            if (e is EmgException) throw e
            throw EmgException.networkError(0, e)
        }
    }

    companion object {
        private fun buildClient(cacheDir: File): OkHttpClient {
            val builder = okhttp3.OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
            // If the directory can't be created, the client is built without a cache instead of
            // failing.
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                builder.cache(Cache(cacheDir, 1048576L))
            }
            return builder.build()
        }
    }
}
