package acookie

import android.content.Context

/**
 * The signed-in user's access token for the A-cookie request, and whether it has expired.
 */
interface AuthTokenSource {
    fun accessToken(context: Context): String?

    fun isTokenExpired(context: Context): Boolean
}
