/*
 * A closed set of unchecked recognizer errors, each optionally wrapping a cause. Because the class
 * is sealed, a when over it can cover all five cases without an else. ServerException can also
 * carry a nullable status code.
 */
package jp.co.weltalin.android.velvovik2.recognizer

sealed class RecognizerException(cause: Throwable? = null) : RuntimeException(cause) {
    class VoiceTooLongException(cause: Throwable? = null) : RecognizerException(cause)
    class NetworkException(cause: Throwable? = null) : RecognizerException(cause)
    class NetworkTimeoutException(cause: Throwable? = null) : RecognizerException(cause)
    class ServerException(val statusCode: Int? = null, cause: Throwable? = null) : RecognizerException(cause)
    class InternalException(cause: Throwable? = null) : RecognizerException(cause)
}
