/*
 * Talks to one API endpoint over a shared HttpClient: sendRequest posts JSON config params,
 * sendAudio posts raw audio bytes, and terminate and close post command JSON. Responses are parsed
 * into ConfigResult or RecognizeApiResponse. Every failure is rethrown through toApiException, so
 * callers only see NetworkException or its subclasses. The client is reset before sendRequest and
 * after terminate or close, but never around sendAudio, so any number of audio posts between them
 * run without a reset.
 */
package jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2

import voice.ErrorResponseParser
import app.command.CommandParams
import app.json.ConfigApiParams
import app.json.ConfigResult
import app.json.ConfigResultParser
import http.HttpClient
import recognition.RecognizeApiParser
import recognition.RecognizeApiResponse
import recognition.VoiceDataParams
import java.nio.Buffer
import jp.co.weltalin.android.velvovik2.internal.apicaller.HttpException
import jp.co.weltalin.android.velvovik2.internal.apicaller.NetworkException
import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.command.Command

/**
 * Velvovik2API を叩く
 */
internal class Velvovik2ApiCaller(private val httpClient: HttpClient, private val url: String) {

    fun sendRequest(params: ConfigApiParams): ConfigResult {
        // Clearing client state first makes each config request start a fresh exchange.
        httpClient.reset()
        return try {
            val responseJson = httpClient.post(
                contentType = ContentType.Json.value,
                url = url,
                requestBody = params.toJsonString()
            )
            ConfigResultParser.parse(responseJson)
        } catch (e: Exception) {
            throw e.toApiException()
        }
    }

    fun sendAudio(params: VoiceDataParams): RecognizeApiResponse {
        // Copies the whole buffer from index 0 up to its limit, regardless of the current
        // position. For example, a buffer at position 320 with limit 640 still sends 640 bytes and
        // is left at position 640.
        val bytes = ByteArray(params.buffer.limit())
        (params.buffer as Buffer).rewind()
        params.buffer.get(bytes)
        return try {
            val responseJson =
                httpClient.postBytes(
                    contentType = ContentType.OctetStream.value,
                    url = url,
                    requestBytes = bytes
                )
            RecognizeApiParser.parse(responseJson)
        } catch (e: Exception) {
            throw e.toApiException()
        }
    }

    fun terminate(): RecognizeApiResponse {
        return try {
            val responseJson = httpClient.post(
                contentType = ContentType.Json.value,
                url = url,
                requestBody = CommandParams(Command.Terminate).toJson()
            )
            RecognizeApiParser.parse(responseJson)
        } catch (e: Exception) {
            throw e.toApiException()
        } finally {
            // Runs on success and failure alike, so a failed terminate still leaves the client
            // reset.
            httpClient.reset()
        }
    }

    fun close() {
        try {
            // The close response body is discarded; only failures are reported.
            httpClient.post(
                contentType = ContentType.Json.value,
                url = url,
                requestBody = CommandParams(Command.Close).toJson()
            )
        } catch (e: Exception) {
            throw e.toApiException()
        } finally {
            httpClient.reset()
        }
    }

    /**
     * An HttpException with a body becomes a Velvovik2ApiException carrying the parsed status; one
     * without a body is rethrown as is; anything else is wrapped with a null status.
     */
    private fun Exception.toApiException(): Exception {
        return when (this) {
            is HttpException -> {
                val errorBody = body
                if (errorBody != null) {
                    val error = ErrorResponseParser.parseError(errorBody)
                    Velvovik2ApiException(error, cause = this)
                } else {
                    // With no body there is nothing to parse, so the original HttpException and
                    // its status are kept.
                    this
                }
            }
            else -> NetworkException(cause = this)
        }
    }

    /**
     * Json is used for config and command posts, OctetStream for the raw audio in sendAudio.
     */
    enum class ContentType(val value: String) {
        Json("application/json"),
        OctetStream("application/octet-stream")
    }
}
