package acookie

/**
 * Reads stored A-cookie value from preferences.
 *
 * @param appContext Context holder used to reference the application context.
 * @param appPref Preference wrapper responsible for key/value storage.
 *
 * @property appContext A-cookie値を参照するためのContextホルダー。
 * @property appPref A-cookie値を管理するSP操作クラス。
 */
class CookieValueReader(
    private val appContext: AppContextHolder,
    private val appPref: AppPreferences
) : CookieValueSource {

    /**
     * Returns the currently stored A-cookie value.
     *
     * 現在保存されているA-cookie値を返す。
     */
    override fun getValue(): GetValueOutput {
        val context = appContext.context
        // A null context gives the same null output as an absent value, so callers cannot tell
        // them apart.
        return if (context != null) {
            appPref.initialize(context, "YJACOOKIELIBRARY", 0)
            // Returns null when ACOOKIE_VALUE has never been stored.
            val acookieValue = appPref.getString(context, "ACOOKIE_VALUE", null)
            GetValueOutput(acookieValue)
        } else {
            GetValueOutput(null)
        }
    }
}
