package app.cookie

import acookie.RequestingFlag
import java.util.concurrent.atomic.AtomicBoolean

/** Whether an A-cookie request is being sent now. */
class EventSender : RequestingFlag {
    private val requesting = AtomicBoolean(false)

    override fun get(): Boolean = requesting.get()

    override fun set(value: Boolean) = requesting.set(value)
}
