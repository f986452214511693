package login

import android.net.Uri
import app.auth.AuthorizationParser
import app.idtoken.IdToken
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult

/**
 * Reads the redirect that ends an authorization continued outside a web view: it must carry the
 * request's state, and its ID token the request's nonce.
 */
object CallbackUriParser {
    @Throws(AuthorizationException::class)
    fun parseSuccessfulRedirect(uri: Uri, nonce: String, state: String): AuthorizationResult {
        val parser = AuthorizationParser(uri, uri.scheme, state)
        val idToken = parser.idToken
        if (idToken != null && IdToken(idToken).nonce != nonce) {
            throw AuthorizationException("invalid_nonce", "Nonce does not match.")
        }
        return AuthorizationResult(parser.accessToken, idToken, parser.code, uri.getQueryParameter("service_url"))
    }
}
