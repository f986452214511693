package acookie

/**
 * Reads stored A-cookie string (name=value) from preferences.
 *
 * @param appContext Context holder used to access preferences.
 * @param appPref Preference wrapper managing key/value persistence.
 *
 * @property appContext A-cookie文字列を組み立てるためのContextホルダー。
 * @property appPref A-cookieを保存しているSP操作クラス。
 */
internal class CookieStringReader(
    private val appContext: AppContextHolder,
    private val appPref: AppPreferences
) : CookieStringSource {

    /**
     * Returns the A-cookie string composed of stored name/value.
     *
     * 保存しているname/valueからA-cookie文字列を生成して返す。
     */
    override fun getCookie(): CookieStringOutput {
        val context = appContext.context
        if (context != null) {
            appPref.initialize(context, "YJACOOKIELIBRARY", 0)
            val name = appPref.getString(context, "ACOOKIE_NAME", null)
            // A missing or empty name or value yields null rather than a partial string. For name
            // "A" and value "xyz" the result is "A=xyz".
            return if (!name.isNullOrEmpty()) {
                val value = appPref.getString(context, "ACOOKIE_VALUE", null)
                if (!value.isNullOrEmpty()) {
                    CookieStringOutput("$name=$value")
                } else {
                    CookieStringOutput(null)
                }
            } else {
                CookieStringOutput(null)
            }
        }

        // Reached only when the context is null, and gives the same null output as missing data.
        return CookieStringOutput(null)
    }
}
