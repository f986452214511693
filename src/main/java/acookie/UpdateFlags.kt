package acookie

import android.content.Context

/** Runs one A-cookie update. */
interface UpdateHandler {
    fun handle()
}

/** The advertising id sent with the request, and whether the user opted out of ad tracking. */
interface GaidInfo {
    fun getGaid(context: Context): String?

    fun getOptOut(context: Context): Boolean?
}

/** Whether a request is being sent now. */
interface RequestingFlag {
    fun get(): Boolean

    fun set(value: Boolean)
}

/** The priority of the request being sent now; -1 when none is. */
interface RequestPriority {
    fun current(): Int

    fun set(value: Int)
}

/** Whether requests go to the test server. */
interface DebugFlag {
    fun isEnabled(): Boolean
}

/** Whether a debug build sends its requests without the user's sign-in. */
interface LoginAuthDisabledFlag {
    fun isDisabled(): Boolean
}
