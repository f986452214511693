package jp.co.weltalin.yconnect.sso.fido

/** What a FIDO2 result intent carries: a response, an error, or neither. */
enum class AuthenticatorResponseType {
    RESPONSE,
    ERROR,
    UNDEFINED,
}
