/*
 * Pairs its single constant with the lowercase string it holds in value.
 */
package jp.co.weltalin.yconnect.sso

enum class AmrValues(val value: String) {
    SWK("swk")
}
