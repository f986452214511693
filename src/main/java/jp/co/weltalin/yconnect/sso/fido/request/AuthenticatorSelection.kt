/*
 * Serializable options that choose which authenticator a FIDO request accepts.
 */
package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * Defaults: no resident key, platform attachment, user verification required.
 */
@Serializable
internal data class AuthenticatorSelection(
  val residentKey: Boolean = false,
  val authenticatorAttachment: String = "platform",
  val userVerification: String = "required"
)
