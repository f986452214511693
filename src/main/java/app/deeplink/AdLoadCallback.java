/*
 * Receives the result of a splash ad image download and either finishes the splash load or
 * schedules a retry. A returned bitmap, or a missing context, counts as done: the retry count is
 * reset, the image is stored, the pending listener is notified and cleared, and the controller is
 * marked completed. A failed or cancelled download with a context starts a retry task one second
 * later, which calls back into the controller's load.
 */
package app.deeplink;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Timer;
import java.util.TimerTask;

import ajax.AjaxConfig;
import ajax.BitmapCallback;
import app.settings2.AppSettingsData.SpecialAd;

class AdLoadCallback implements BitmapCallback {

    final SpecialAd specialAd;
    final Context context;

    AdLoadCallback(Context context, SpecialAd specialAd) {
        this.context = context;
        this.specialAd = specialAd;
    }

    @Override
    public void onCallbackAjax(Bitmap bitmap, Exception e, AjaxConfig config) {
        // When context is null the stored image can be null, yet the load is still reported as
        // completed.
        if (bitmap != null || context == null) {
            SplashAdController.setRetryCount(0);
            SplashAdController.splashImage = bitmap;
            if (SplashAdController.getListener() != null) {
                SplashAdController.getListener().onCompleted();
                SplashAdController.setListener(null);
            }
            SplashAdController.setCompleted(true);
            return;
        }

        // リトライ開始
        scheduleOnce(new FirstRetryTask(this), 1000);
    }

    /**
     * Each call makes its own Timer and cancels it once the task has run, so every retry's timer
     * thread ends after its single use.
     */
    private static void scheduleOnce(final TimerTask task, long delay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The wrapped task is run directly here rather than scheduled on the timer.
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }

    @Override
    public void onCancelledAjax(AjaxConfig config) {
        // コンテキストが無ければリトライしない
        if (context == null) {
            return;
        }

        // リトライ開始
        scheduleOnce(new CancelRetryTask(this), 1000);
    }

}
