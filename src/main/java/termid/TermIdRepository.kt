package termid

import android.content.Context
import jp.co.weltalin.android.velvovik2.recognizer.persistance.SharedPreferencesAccessor

/** Keeps the terminal id that the recognition server hands out, across sessions and restarts. */
internal class TermIdRepository(private val prefs: SharedPreferencesAccessor) {
    constructor(context: Context) : this(SharedPreferencesAccessor(context))

    fun getTermId(): String? = prefs[SharedPreferencesAccessor.Key.TERM_ID]

    fun setTermId(termId: String) {
        prefs[SharedPreferencesAccessor.Key.TERM_ID] = termId
    }
}
