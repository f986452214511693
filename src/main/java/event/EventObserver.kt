package event

import androidx.lifecycle.Observer

/**
 * Observer for [OnceValue]s. [onEventUnhandledContent] is only called with the value
 * returned by [OnceValue.take], and only if that value is not null.
 *
 * [T] is the type of value expected.
 */
class EventObserver<T>(
    private val onEventUnhandledContent: (T) -> Unit
) : Observer<OnceValue<out T>> {

    override fun onChanged(event: OnceValue<out T>?) {
        event?.take()?.let { onEventUnhandledContent.invoke(it) }
    }
}
