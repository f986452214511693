package jp.co.weltalin.yconnect.sso.fido

/**
 * Enumerates the reasons a FIDO sign-in can fail, each with an English message that
 * FidoSignException passes to Exception. FidoSignException groups some of them into categories; a
 * constant that no predicate lists, such as SYSTEM_ERROR, answers false to all of them.
 */
enum class FidoSignError(val msg: String) {
    NOT_AVAILABLE_ERROR("not available error"),
    NOT_LOGGED_IN_ERROR("not logged in error"),
    FETCH_SESSION_ERROR("fetch session error"),
    FETCH_ASSERTION_OPTIONS_ERROR("fetch assertion options error"),
    NOT_FOUND_KEYID_ERROR("not found keyId error"),
    PARSE_ASSERTION_OPTIONS_ERROR("parse assertion options error"),
    ISSUE_PENDING_INTENT_ERROR("issue pending intent error"),
    SIGN_RESULT_CANCELED("sign result canceled"),
    SIGN_CONSTRAINT_ERROR("sign constraint error"),
    SIGN_NOT_ALLOWED_ERROR("sign not allowed error"),
    SIGN_TIMEOUT_ERROR("sign timeout error"),
    INVALID_COOKIE_ERROR("invalid cookie error"),
    REQUEST_ASSERTION_RESULT_ERROR("request assertion result error"),
    LIMIT_ANTISM_OVER_ERROR("limit antism over error"),
    SIGN_CANCEL_ERROR("sign cancel error"),
    LIFECYCLE_ERROR("activity lifecycle error"),
    SYSTEM_ERROR("system error"),
}
