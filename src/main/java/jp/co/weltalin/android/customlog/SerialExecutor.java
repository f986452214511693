/*
 * Runs tasks one at a time, in the order given, on a single pooled thread; postSerial sends them
 * to one shared instance. Each task is wrapped so that when it ends, even by throwing, the next
 * queued one is handed on.
 */
package jp.co.weltalin.android.customlog;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SerialExecutor implements Executor {
    private static final SerialExecutor sharedInstance = new SerialExecutor();
    private ExecutorService threadPool = Executors.newFixedThreadPool(1);
    private final LinkedList<Runnable> taskQueue = new LinkedList();
    private Runnable currentTask;

    private synchronized void scheduleNext() {
        Runnable runnable = this.taskQueue.poll();
        this.currentTask = runnable;
        if (runnable != null) {
            this.threadPool.execute(runnable);
        }
    }

    public static void postSerial(Runnable runnable) {
        sharedInstance.execute(runnable);
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        this.taskQueue.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    SerialExecutor.this.scheduleNext();
                }

            }
        });
        // currentTask is null only when nothing is running, so only then does execute start the
        // chain itself.
        if (this.currentTask == null) {
            this.scheduleNext();
        }

    }
}
