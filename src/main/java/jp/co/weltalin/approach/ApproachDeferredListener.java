/*
 * Callbacks for a deferred-link lookup: error, matched deep link URI, or no match.
 */
package jp.co.weltalin.approach;

import android.net.Uri;

/**
 * Deferredリンク用のListener。<br>
 */
public interface ApproachDeferredListener {
    void onError(final Exception e);

    boolean onSuccess(final Uri deeplinkUri);

    void onNoMatch();
}
