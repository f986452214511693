/*
 * An empty class that passes the wip counter down from WipCounter to QueueDrainObserver.
 */
package reactive.disposables;

class DrainBase extends WipCounter {
}
