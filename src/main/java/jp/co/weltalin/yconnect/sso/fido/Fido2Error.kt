/*
 * Classifies an authenticator error response by matching its error message text exactly. Any
 * message not listed, or a null message, makes both checks return false.
 */
package jp.co.weltalin.yconnect.sso.fido

internal fun com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse.isRegistrationFailure(): Boolean {
    return when (errorMessage) {
        "User does not consent to create a new credential" -> true
        "Something went wrong during registration" -> true
        else -> false
    }
}

internal fun com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse.isNoCredentialAllowed(): Boolean {
    return when (errorMessage) {
        "None of the allowed credentials can be authenticated" -> true
        else -> false
    }
}
