package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * AssertionOptionsリクエスト
 */
@Serializable
data class AssertionOptionsRequest(
    val type: String = "yconnect",
    val session: String,
    val ckey: String,
    val os: String = "Android"
)
