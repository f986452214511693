package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Sends the authenticator's assertion to the passport server. */
@Serializable
data class AssertionResultRequest(
    val credInfo: AssertionInfo,
    @SerialName("ckey") val clientId: String,
    val type: String = "yconnect",
    val os: String = "Android"
)
