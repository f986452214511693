/*
 * HTTP failure carrying a nullable status code and optional response body.
 */
package jp.co.weltalin.android.velvovik2.internal.apicaller

internal class HttpException(
    override val statusCode: Int?,
    val body: String? = null,
    cause: Throwable? = null
) : NetworkException(statusCode, cause)
