package jp.co.weltalin.yconnect.data.util

import android.util.Base64
import java.security.MessageDigest

/**
 * PKCE (RFC 7636): a code verifier and its S256 code challenge.
 */
class PKCEUtil {
    companion object {
        /** A new code verifier. */
        fun createCodeVerifier(): String = NonceUtil.generate()

        /** The S256 challenge of a verifier: URL-safe base64 of its SHA-256, no padding. */
        fun createCodeChallenge(codeVerifier: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII))
            return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
    }
}
