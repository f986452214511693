package reactive.disposables;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the counter that drain loops use; zero means no thread is currently draining.
 */
class WipCounter extends BaseQueueDrain {

    // Work-in-progress counter that keeps the drain loop single-threaded.
    final AtomicInteger wip = new AtomicInteger();

}
