/*
 * Holds the splash ad's images and text in static fields and runs its loading. prepare resets
 * state, captures the main activity, copies text values from the ad and starts three downloads.
 * The splash image goes through a counted retry loop with AdLoadCallback and the retry tasks,
 * falling back to a default image. A single listener slot is fired once when the splash load
 * completes, or at once if it already has. prepare must run before any retry, because the fallback
 * path posts to the captured activity.
 */
package app.deeplink;

import android.content.Context;
import android.graphics.Bitmap;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.BitmapCallback;
import app.settings2.AppSettingsData.SpecialAd;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MainActivityHolder;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class SplashAdController {

    public static interface CompletionListener {
        void onCompleted();
    }

    public static Bitmap splashImage;
    public static Bitmap bannerImage;
    public static String adName;
    public static String adId;
    public static Bitmap logoImage;
    public static String adUrl;

    /**
     * Counts splash download attempts; prepare and a successful download reset it to zero.
     */
    private static int retryCount = 0;
    private static CompletionListener listener;
    private static MainActivity activity;
    /**
     * Set only by the splash image path; the banner and logo downloads never change it.
     */
    private static boolean completed;
    private static boolean loaded;

    private static void loadSplashAd(final Context context, final SpecialAd ad) {
        // Post-increment compares the old value: with the count at 0, calls see 0, 1 and 2 and
        // download, so three attempts run before the fourth call takes the default image.
        if(retryCount ++ < 3) {
            AjaxRequests.execBitmapUrl(context, ad.getBtnImageUrl(), new AdLoadCallback(context, ad));
        } else {
            // 通信上限を超えたのでデフォルト画像をセット
            splashImage = UiUtils.getDrawableBitmap(context, R.drawable.splash_ad_default);
            // Completion is posted to the UI thread through the activity captured by prepare.
            activity.runOnUiThread(() -> notifyCompleted());
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }
    
    public static void setLoaded(boolean _loaded) {
        loaded = _loaded;
    }

    private static void notifyCompleted() {
        if (listener != null) {
            listener.onCompleted();
            listener = null;
        }
        completed = true;
    }
    
    /**
     * Replaces any earlier listener; if loading has already completed, the new one fires
     * immediately and is cleared, so it is called at most once.
     */
    public static void addCompletionListener(CompletionListener l) {
        listener = l;
        if (completed) {
            l.onCompleted();
            listener = null;
        }
    }

    static void retryLoad(final Context context, final SpecialAd ad) {
        loadSplashAd(context, ad);
    }

    static CompletionListener getListener() {
        return listener;
    }

    static void setRetryCount(int newRetryCount) {
        retryCount = newRetryCount;
    }

    static void setCompleted(boolean _completed) {
        completed = _completed;
    }

    static void setListener(CompletionListener _listener) {
        listener = _listener;
    }

    public static void prepare(final SpecialAd ad) {
        // Cleared first so a listener added during this load waits for the new result.
        completed = false;
        activity = MainActivityHolder.getMainActivity();
        // With no ad nothing is loaded and completed stays false, so a listener added now is not
        // called.
        if(ad == null) {
            return;
        }

        adId = ad.getLpUrl();
        adName = ad.getSearchKeyword();
        adUrl = ad.getSearchBoxWord();
        retryCount = 0;
        loadSplashAd(activity, ad);

        // The banner and logo downloads are independent of completion; a failed one leaves the
        // field's previous value in place.
        AjaxRequests.execBitmapUrl(activity,
                ad.getPinImageUrl(),
                new BitmapCallback() {
            @Override
            public void onCallbackAjax(Bitmap bitmap, Exception e,
                    AjaxConfig config) {
                if (bitmap == null) {
                    return;
                }
                bannerImage = bitmap;
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {
            }
        });
        
        AjaxRequests.execBitmapUrl(activity,
                ad.getPinImageSelectedUrl(),
                new BitmapCallback() {
            @Override
            public void onCallbackAjax(Bitmap bitmap, Exception e,
                    AjaxConfig config) {
                if (bitmap == null) {
                    return;
                }
                logoImage = bitmap;
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {
            }
        });
    }
}
