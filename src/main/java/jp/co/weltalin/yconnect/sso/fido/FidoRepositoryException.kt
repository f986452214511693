/*
 * Carries a FidoRepositoryError; its own message stays null, so read error.message.
 */
package jp.co.weltalin.yconnect.sso.fido

class FidoRepositoryException(val error: FidoRepositoryError) : Exception()
