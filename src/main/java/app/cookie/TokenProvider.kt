/*
 * Reads a sign-in library's login state through reflection. Each method looks up the static
 * getInstance and then calls an instance method that takes a Context. A reflective failure is
 * logged in debug mode and reported as no token, or as a token that has not expired.
 */
package app.cookie

import acookie.AuthTokenSource
import acookie.CookieLogger
import android.content.Context
import android.util.Log
import jp.co.weltalin.yconnect.AppLoginExplicit
import jp.co.weltalin.yconnect.YJLoginManager

class TokenProvider : AuthTokenSource {
    override fun accessToken(context: Context): String? {
        var accessToken: String? = null
        try {
            // getMethod resolves only public methods. A missing method, an access failure or an
            // exception thrown inside the call (InvocationTargetException) all land in the catch
            // below.
            val clazz = AppLoginExplicit::class.java.kotlin
            val appLoginExplicit = clazz.java.getMethod("getInstance").invoke(null)
            accessToken = appLoginExplicit.javaClass.getMethod("getAccessToken", Context::class.java)
                .invoke(appLoginExplicit, context) as String?
        } catch (e: ReflectiveOperationException) {
            if (CookieLogger.debugEnabled) {
                Log.d("YJACookieLibrary", "Failed to get accessToken")
            }
        }
        return accessToken
    }

    override fun isTokenExpired(context: Context): Boolean {
        // Starts as false, so when the check cannot be made the token is treated as not expired.
        var isAccessTokenExpired = false
        try {
            val FLAG_DEFAULT = YJLoginManager.NO_FLAGS
            val clazz = YJLoginManager::class.java.kotlin
            val instance = clazz.java.getMethod("getInstance").invoke(null)
            isAccessTokenExpired = instance.javaClass.getMethod("isAccessTokenExpired", Context::class.java)
                .invoke(instance, context) as Boolean
        } catch (e: ReflectiveOperationException) {
            if (CookieLogger.debugEnabled) {
                Log.d("YJACookieLibrary", "Failed to get token expire")
            }
        }
        return isAccessTokenExpired
    }
}
