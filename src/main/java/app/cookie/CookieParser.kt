package app.cookie

import acookie.DebugFlag

/** Whether A-cookie requests go to the test server (set at initialisation). */
class CookieParser : DebugFlag {
    @Volatile
    private var enabled = false

    fun set(value: Boolean) {
        enabled = value
    }

    override fun isEnabled(): Boolean = enabled
}
