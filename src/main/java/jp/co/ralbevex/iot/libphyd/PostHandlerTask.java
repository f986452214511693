/*
 * Immutable record of how a stop or cancel ended: the error, the canceled flag and whether to
 * release the stop latch. When run, it posts a FinishTask through a Handler on the context's
 * stop-wait thread looper, so the finishing work runs on that thread rather than the caller's.
 */
package jp.co.ralbevex.iot.libphyd;

import android.os.Handler;

class PostHandlerTask implements Runnable {
         final boolean canceled;
         final SdkException error;
         final boolean releaseLatch;
        final SdkManager.DrivingContext drivingContext;

        PostHandlerTask(SdkManager.DrivingContext drivingContext, SdkException sdkException, boolean canceled, boolean releaseLatch) {
            this.drivingContext = drivingContext;
            this.error = sdkException;
            this.canceled = canceled;
            this.releaseLatch = releaseLatch;
        }

        @Override // java.lang.Runnable
        public void run() {
            new Handler(this.drivingContext.stopWaitThread.getLooper()).post(new FinishTask(this));
        }
    }
