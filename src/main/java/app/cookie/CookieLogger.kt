package app.cookie

import acookie.RequestPriority
import java.util.concurrent.atomic.AtomicInteger

/** The priority of the A-cookie request being sent now; -1 when none is. */
class CookieLogger : RequestPriority {
    private val priority = AtomicInteger(-1)

    override fun current(): Int = priority.get()

    override fun set(value: Int) = priority.set(value)
}
