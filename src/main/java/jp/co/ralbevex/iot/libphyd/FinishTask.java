/*
 * Runs the last step of stopping or cancelling a driving context, on the stop-wait thread where
 * PostHandlerTask posts it. On cancel it clears the context's stored data through the manager's
 * storage and removes the context from the manager's map under the manager's lock. If the clear
 * throws, that error replaces the one carried by the task. It then optionally releases the stop
 * latch and reports either canceled or stopped with the resulting error.
 */
package jp.co.ralbevex.iot.libphyd;

class FinishTask implements Runnable {
        final PostHandlerTask postTask;

        FinishTask(PostHandlerTask postHandlerTask) {
            this.postTask = postHandlerTask;
        }

        @Override // java.lang.Runnable
        public void run() {
            SdkException sdkException = this.postTask.error;
            if (this.postTask.canceled) {
                try {
                    // lets the catch below accept the SdkException that clearData throws undeclared
                    if (false) {
                        throw (SdkException) null;
                    }
                    this.postTask.drivingContext.sdkManager.storage.clearData(this.postTask.drivingContext.uuid);
                } catch (SdkException e) {
                    sdkException = e;
                }
                synchronized (this.postTask.drivingContext.sdkManager.lock) {
                    this.postTask.drivingContext.sdkManager.contexts.remove(this.postTask.drivingContext.uuid);
                }
            }
            // The latch is counted down before notification, so a thread waiting on stopLatch can
            // resume before notifyCanceled or notifyStopped has run.
            if (this.postTask.releaseLatch && this.postTask.drivingContext.stopLatch != null) {
                this.postTask.drivingContext.stopLatch.countDown();
            }
            if (this.postTask.canceled) {
                this.postTask.drivingContext.notifyCanceled(sdkException);
            } else {
                this.postTask.drivingContext.notifyStopped(sdkException);
            }
        }
    }
