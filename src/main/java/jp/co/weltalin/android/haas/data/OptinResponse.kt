/*
 * Holds the single optin flag, which, unlike the force-stop types, has no default.
 */
package jp.co.weltalin.android.haas.data

internal data class OptinResponse(
    val optin: Boolean
)
