/*
 * Timer task run after a failed download; it restarts the splash ad load, counting against the
 * retry limit.
 */
package app.deeplink;

import java.util.TimerTask;

/**
 * リトライ処理
 */
class FirstRetryTask extends TimerTask {

    final AdLoadCallback adLoadCallback;

    FirstRetryTask(AdLoadCallback adLoadCallback) {
        super();
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void run() {
        SplashAdController.retryLoad(adLoadCallback.context, adLoadCallback.specialAd);
    }
}
