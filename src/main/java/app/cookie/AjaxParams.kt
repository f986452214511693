package app.cookie

import acookie.LoginAuthDisabledFlag

/** Whether a debug build sends A-cookie requests without the user's sign-in (set at initialisation). */
class AjaxParams : LoginAuthDisabledFlag {
    @Volatile
    private var disabled = false

    fun set(value: Boolean) {
        disabled = value
    }

    override fun isDisabled(): Boolean = disabled
}
