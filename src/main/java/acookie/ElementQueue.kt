package acookie

/**
 * The queue of A-cookie requests waiting to be sent.
 */
interface ElementQueue {
    fun peek(): RequestQueueElement?

    fun poll(): RequestQueueElement?

    fun offer(element: RequestQueueElement): Boolean
}
