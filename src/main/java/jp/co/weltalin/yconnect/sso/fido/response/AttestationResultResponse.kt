package jp.co.weltalin.yconnect.sso.fido.response

import kotlinx.serialization.Serializable

/** The passport server's answer to a registration: its status code and where to go next. */
@Serializable
internal data class AttestationResultResponse(
    val status: String,
    val errorMessage: String = "",
    val url: String? = null,
)
