/*
 * Lists the failure reasons a FIDO repository reports, each with a fixed English message for logs.
 */
package jp.co.weltalin.yconnect.sso.fido

enum class FidoRepositoryError(val message: String) {
    REQUEST_ERROR("failed to request"),
    NOT_FOUND_LOCATION_HEADER_ERROR("not found location header"),
    NOT_FOUND_SESSION_ERROR("not found session"),
    PARSE_RESPONSE_ERROR("failed to parse response"),
    PARSE_CALLBACK_URI_ERROR("failed to parse callback uri"),
    NOT_GRANT_URL("not grant url"),
}
