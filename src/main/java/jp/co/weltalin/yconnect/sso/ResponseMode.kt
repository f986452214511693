/*
 * Holds the string values for response_mode. json is the only one.
 */
package jp.co.weltalin.yconnect.sso

/** response_modeパラメータ */
enum class ResponseMode(val value: String) {
    JSON("json")
}
