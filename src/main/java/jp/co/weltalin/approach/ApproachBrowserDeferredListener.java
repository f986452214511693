package jp.co.weltalin.approach;

/**
 * Listener of a deferred deep link fetched through the browser (redirector mode); DeferredActivity
 * tells it when the user came back without the browser having opened.
 */
public interface ApproachBrowserDeferredListener {
    void onCancel();
}
