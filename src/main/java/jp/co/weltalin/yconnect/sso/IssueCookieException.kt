/*
 * Wraps an IssueCookieError, taking the error's msg as its message.
 */
package jp.co.weltalin.yconnect.sso

class IssueCookieException(val error: IssueCookieError) : Exception(error.msg)
