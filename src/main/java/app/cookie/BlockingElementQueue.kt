/*
 * Holds pending request elements in an unbounded LinkedBlockingQueue, exposing only its
 * non-waiting peek, poll and offer.
 */
package app.cookie

import acookie.ElementQueue
import acookie.RequestQueueElement
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * LinkedBlockingQueueを使用したキュー実装クラス
 */
internal class BlockingElementQueue : ElementQueue {
    private var queue: Queue<RequestQueueElement> = LinkedBlockingQueue()

    override fun peek(): RequestQueueElement? {
        return queue.peek()
    }

    /**
     * poll() without a timeout returns null on an empty queue rather than waiting.
     */
    override fun poll(): RequestQueueElement? {
        return try {
            // InterruptedExceptionが発生することを想定する処理ではないので無視する
            queue.poll()
        } catch (e: InterruptedException) {
            null
        }
    }

    /**
     * With no capacity bound, offer accepts every non-null element and returns true.
     */
    override fun offer(element: RequestQueueElement): Boolean {
        return try {
            queue.offer(element)
        } catch (e: NullPointerException) {
            false
        }
    }
}
