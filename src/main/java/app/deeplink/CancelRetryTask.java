/*
 * Timer task run after a cancelled download; it restarts the splash ad load, counting against the
 * retry limit.
 */
package app.deeplink;

import java.util.TimerTask;

/**
 * リトライ処理
 */
class CancelRetryTask extends TimerTask {

    final AdLoadCallback adLoadCallback;

    CancelRetryTask(AdLoadCallback adLoadCallback) {
        super();
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void run() {
        SplashAdController.retryLoad(adLoadCallback.context, adLoadCallback.specialAd);
    }

}
