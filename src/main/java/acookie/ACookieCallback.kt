package acookie

/**
 * The outcome of one A-cookie request: issued, pending on the server, or failed.
 */
interface ACookieCallback {
    fun onSuccess(response: ACookieResponse)

    fun onPending(response: ACookieResponse)

    fun onError(response: ACookieResponse?, error: ACookieError)
}
