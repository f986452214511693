package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/** Asks the passport server for the options to register a credential in a session. */
@Serializable
data class AttestationOptionsRequest(
    val type: String = "yconnect",
    val session: String,
    val ckey: String,
    val os: String = "Android"
)
