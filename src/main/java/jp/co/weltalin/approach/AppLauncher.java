/*
 * Opens a deep link in an installed app or sends the user to a store page, chosen by option bits
 * in executeDeepLink. Each route builds a DirectionInfo and LogInfo, asks the ApproachListener
 * through onSuccess, and acts only when it returns true.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.net.Uri;

import jp.co.weltalin.approach.accessor.DlTokenDataAccessor;
import jp.co.weltalin.approach.data.DeeplinkMapData;
import jp.co.weltalin.approach.data.DirectionInfo;
import jp.co.weltalin.approach.data.LogInfo;
import jp.co.weltalin.approach.exception.ApproachAppOpenException;
import jp.co.weltalin.approach.exception.ApproachException;
import jp.co.weltalin.approach.exception.ApproachStoreOpenException;
import jp.co.weltalin.approach.util.IntentUtil;

public class AppLauncher {
    private static String TAG = "AppLuncher";
    private static final String PARAM_KEY_DLTOKEN = "dltoken";
    private static final String PARAM_KEY_SNONCE = "snonce";

    Context mContext;
    DeferredService mDeferredService;
    /**
     * Static, so every AppLauncher shares it, and each constructor call replaces it with its own
     * accessor.
     */
    private static DlTokenDataAccessor mDlAccessor;

    public AppLauncher(Context context, DeferredService deferredService, DlTokenDataAccessor accessor) {
        mContext = context.getApplicationContext();
        mDeferredService = deferredService;
        mDlAccessor = accessor;
    }

    /**
     * Throws when no app can handle the link; otherwise returns true, whether or not the app is
     * finally launched.
     */
    protected boolean execAppOpen(final Uri deepLink, final DeeplinkMapData map, String accessToken, String refreshToken, final ApproachListener listener) throws ApproachAppOpenException {
        if (!IntentUtil.canOpenApp(mContext, deepLink)) {
            throw new ApproachAppOpenException("Could not open app:" + (deepLink != null ? deepLink.toString() : ""));
        }
        final LogInfo logInfo = new LogInfo() {{
            put("ap_to", "1");
            put("ap_id", map.getIdentifier());
        }};
        final DirectionInfo info = new DirectionInfo(map, deepLink, deepLink.toString());
        // With both tokens, a dltoken is requested and the launch moves into the callback; a
        // failed request still opens the plain link.
        if (accessToken != null && refreshToken != null) {
            mDlAccessor.getDlToken(accessToken, refreshToken, map.getClientId(), new ApproachYconnectListener() {
                @Override
                public void onSuccess(String dlToken, String snonce) {
                    Uri uri = deepLink;
                    // Both values must be non-null; otherwise the deep link is opened unchanged.
                    if (dlToken != null && snonce != null) {
                        uri = uri.buildUpon().appendQueryParameter(PARAM_KEY_DLTOKEN, dlToken).appendQueryParameter(PARAM_KEY_SNONCE, snonce).build();
                    }
                    DirectionInfo info1 = new DirectionInfo(map, uri, uri.toString());
                    if (!listener.onSuccess(info1, logInfo)) {
                        return;
                    }
                    IntentUtil.startAppActivity(uri, mContext);
                }

                @Override
                public void onError(Exception exception) {
                    DirectionInfo info1 = new DirectionInfo(map, deepLink, deepLink.toString());
                    if (!listener.onSuccess(info1, logInfo)) {
                        return;
                    }
                    IntentUtil.startAppActivity(deepLink, mContext);
                }
            });
        } else if (listener.onSuccess(info, logInfo)) {
            IntentUtil.startAppActivity(deepLink, mContext);
        }
        return true;
    }

    /**
     * Throws when the map has no store URL. register runs before the listener is asked, so it
     * happens even if the listener declines; only registerWithBrowser needs its consent.
     */
    protected boolean execStoreDeferredOpen(final DeeplinkMapData map, Uri deepLink, final ApproachListener listener) throws ApproachStoreOpenException {
        String storeUrl = map.getStoreUrl();
        if (storeUrl == null) {
            ApproachLogger.e(TAG, "store_url is null.");
            throw new ApproachStoreOpenException();
        }
        ApproachLogger.d(TAG, "Store Url: " + storeUrl);
        final String appIdentifier = map.getIdentifier();
        final LogInfo logInfo = new LogInfo() {{
            put("ap_to", "2");
            put("ap_id", appIdentifier);
        }};
        DirectionInfo info = new DirectionInfo(map, deepLink, map.getStoreUrl());
        mDeferredService.register(deepLink.toString(), appIdentifier);
        if (listener.onSuccess(info, logInfo)) {
            mDeferredService.registerWithBrowser(deepLink.toString(), appIdentifier, storeUrl);
        }
        return true;
    }

    /**
     * options must be non-null, since the bit tests unbox it. Bit 1 opens the app, bit 2 the
     * store, and bit 4 is turned into bit 2.
     */
    public void executeDeepLink(final Uri deepLink, final DeeplinkMapData map, Integer options, String accessToken, String refreshToken, final ApproachListener listener) throws ApproachStoreOpenException {
        // OPT_STORE_DEFERRED_OPEN 指定時は OPT_STORE_OPEN として扱う
        if ((options & 4) == 4) {
            ApproachLogger.d(TAG, "waring OPT_STORE_DEFERRED_OPEN. use OPT_STORE_OPEN instead");
            options = options | 2;
        }

        // Example: options 5 becomes 7, so targetOpt is 3 and a failed app open falls through to
        // the store; with options 1 the failure goes to listener.onError instead.
        Integer targetOpt = options & 3;
        if ((targetOpt & 1) == 1) {
            try {
                // A call that does not throw always ends the method here.
                if (execAppOpen(deepLink, map, accessToken, refreshToken, listener)) {
                    return;
                }
            } catch (Exception e) {
                ApproachLogger.i(TAG, "Failed to open app!");
                if ((targetOpt & 2) != 2) {
                    listener.onError(new ApproachException(e));
                    return;
                }
            }
        }
        if ((targetOpt & 2) == 2) {
            // With neither bit 1 nor bit 2 set, nothing runs and the listener is never called;
            // store exceptions reach the caller.
            execStoreDeferredOpen(map, deepLink, listener);
        }

    }
}
