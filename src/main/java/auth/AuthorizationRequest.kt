package auth

import android.net.Uri

/**
 * An OpenID Connect authorization request: the endpoint, client id, redirect (the app's custom
 * URI scheme), response type, state and further parameters, built into the URI to open.
 */
class AuthorizationRequest(private val endpoint: String, private val clientId: String?) {
    private var customUriScheme: String? = null
    private var responseType: String? = null
    private var state: String? = null
    private val parameters = LinkedHashMap<String, String>()

    fun setCustomUriScheme(scheme: String?) {
        customUriScheme = scheme
    }

    fun setResponseType(type: String) {
        responseType = type
    }

    fun setState(value: String) {
        state = value
    }

    fun addParameter(name: String, value: String?) {
        if (value != null) parameters[name] = value
    }

    fun generateAuthorizationUri(): Uri {
        val builder = Uri.parse(endpoint).buildUpon()
        responseType?.let { builder.appendQueryParameter("response_type", it) }
        clientId?.let { builder.appendQueryParameter("client_id", it) }
        customUriScheme?.let { builder.appendQueryParameter("redirect_uri", "$it:/") }
        state?.let { builder.appendQueryParameter("state", it) }
        for ((name, value) in parameters) builder.appendQueryParameter(name, value)
        return builder.build()
    }
}
