/*
 * Looks up drawable resource ids by name through the main activity's resources and throws
 * NoResourceException when no activity is available or no drawable matches; logo ids use the name
 * logo_ followed by the code.
 */
package jp.co.weltalin.android.apps.navi.utility

import jp.co.weltalin.android.apps.navi.MainActivityHolder

object LogoResourceLoader {

    @JvmStatic
    @Throws(NoResourceException::class)
    fun getLogoResId(code: String): Int {
        return getResIdByName("logo_$code")
    }

    @JvmStatic
    @Throws(NoResourceException::class)
    fun getResIdByName(name: String?): Int {
        val context = MainActivityHolder.getMainActivity()
            ?: throw NoResourceException(name, Throwable("iconNameToResId context is null"))
        val id = context.resources.getIdentifier(
            name, "drawable", context.packageName
        )
        // getIdentifier returns 0 when no drawable has that name.
        if (id == 0) {
            throw NoResourceException(name, Throwable("iconNameToResId resource not found"))
        }
        return id
    }
}
