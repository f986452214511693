package http

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import jp.co.weltalin.android.velvovik2.internal.apicaller.HttpException

/**
 * A small HTTP client for the voice API: POSTs text or bytes and returns the response text. The
 * server ties the requests of one recognition session together with cookies, which this client
 * keeps until reset(). A status outside 2xx throws HttpException with the status and body.
 */
class HttpClient(private val headers: Map<String, String> = emptyMap()) {
    private val cookies = LinkedHashMap<String, String>()

    @Synchronized
    fun reset() {
        cookies.clear()
    }

    fun post(contentType: String, url: String, requestBody: String): String =
        postBytes(contentType, url, requestBody.toByteArray(Charsets.UTF_8))

    @Synchronized
    fun postBytes(contentType: String, url: String, requestBytes: ByteArray): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.setRequestProperty("Content-Type", contentType)
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (cookies.isNotEmpty()) {
                connection.setRequestProperty("Cookie", cookies.entries.joinToString("; ") { "${it.key}=${it.value}" })
            }
            connection.outputStream.use { it.write(requestBytes) }
            val status = connection.responseCode
            connection.headerFields
                .filterKeys { it != null && it.equals("Set-Cookie", ignoreCase = true) }
                .values.flatten().forEach { keepCookie(it) }
            if (status !in 200..299) {
                throw HttpException(status, connection.errorStream?.let { readText(it) })
            }
            return readText(connection.inputStream)
        } finally {
            connection.disconnect()
        }
    }

    private fun keepCookie(header: String) {
        val pair = header.substringBefore(';')
        val name = pair.substringBefore('=').trim()
        if (name.isNotEmpty()) {
            cookies[name] = pair.substringAfter('=', "").trim()
        }
    }

    private fun readText(stream: InputStream): String = stream.use {
        val out = ByteArrayOutputStream()
        it.copyTo(out)
        out.toString("UTF-8")
    }

    companion object {
        private const val TIMEOUT_MILLIS = 15_000
    }
}
