package jp.co.weltalin.yconnect.sso.fido.response

import kotlinx.serialization.Serializable

/**
 * One entry of pubKeyCredParams in the attestation options: credential type and COSE algorithm.
 */
@Serializable
internal class PubKeyCredParam(
    private val type: String,
    private val alg: Int,
) {
    fun getType(): String = type

    fun getAlg(): Int = alg
}
