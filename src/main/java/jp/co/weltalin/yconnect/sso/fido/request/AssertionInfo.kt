package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * Assertionレスポンス情報
 */
@Serializable
data class AssertionInfo(
    val id: String,
    val response: AssertionInfoResponse
)
