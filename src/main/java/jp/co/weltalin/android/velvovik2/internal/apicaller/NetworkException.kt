/*
 * Base unchecked API failure with an optional status code and cause.
 */
package jp.co.weltalin.android.velvovik2.internal.apicaller

internal open class NetworkException(
    open val statusCode: Int? = null, cause: Throwable? = null
) : RuntimeException(cause)
