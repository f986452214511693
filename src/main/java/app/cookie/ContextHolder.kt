/*
 * Keeps one Context for later use: getContext returns null until setContext is called, and each
 * call replaces the previous value.
 */
package app.cookie

import acookie.AppContextHolder
import android.content.Context

class ContextHolder : AppContextHolder {
    private var appContext: Context? = null

    override fun getContext(): Context? {
        return appContext
    }

    override fun setContext(context: Context) {
        appContext = context
    }
}
