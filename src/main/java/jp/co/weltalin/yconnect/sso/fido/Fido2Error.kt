package jp.co.weltalin.yconnect.sso.fido

/**
 * Compares x() against exact strings; any other or reworded text yields false.
 */
internal fun com.google.android.gms.fido.fido2.api.common.b_2.isRegistrationFailure(): Boolean {
    return when (x()) {
        "User does not consent to create a new credential" -> true
        "Something went wrong during registration" -> true
        else -> false
    }
}

internal fun com.google.android.gms.fido.fido2.api.common.b_2.isNoCredentialAllowed(): Boolean {
    return when (x()) {
        "None of the allowed credentials can be authenticated" -> true
        else -> false
    }
}
