/*
 * Shows one native ad image with a click-through, an optional info overlay and viewability
 * measurement. bindAd chooses visibility and size from the ad data, then loads the image with
 * Picasso. Only after a successful load does it set the click handler and add the overlay or show
 * the fallback view. onFinishInflate must have found the child views before bindAd runs. For the
 * image design, onWindowFocusChanged starts measurement and onDetachedFromWindow finishes it, both
 * keyed on the adData field that bindAd sets and hideAd clears.
 */
package jp.co.weltalin.android.apps.navi.ui.notification;

import ads.AdInfoOverlayView;
import ads.OmSdkTracker;
import ads.nativead.NativeAdData;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

import app.customtabs.CustomTabsHelper;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * 通知画面に表示する広告 View
 */
public class NotificationInfoAdView extends RelativeLayout {

    private ImageView adImage;
    private View adContainer;
    private View fallbackView;

    /**
     * Set by bindAd and cleared by hideAd. The focus and detach hooks read it to decide whether to
     * measure.
     */
    private NativeAdData adData;

    public NotificationInfoAdView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationInfoAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adImage = findViewById(R.id.ad_image);
        adContainer = findViewById(R.id.ad_container);
        fallbackView = findViewById(R.id.ad_fallback);
    }

    public void bindAd(final MainActivity activity, final NativeAdData ad) {
        // Without an activity nothing changes, including an ad bound earlier.
        if (activity == null) {
            return;
        }
        if (ad == null) {
            // 広告なし
            hideAd();
            return;
        }

        // Stored before the checks below, so a later hideAd for a missing window manager or URL
        // clears it again.
        adData = ad;

        final String standardImageUrl = ad.getStandardImageUrl();
        final String lpUrl = ad.getLpUrl();
        final String imarkText = ad.getImarkText();
        final String imarkOptoutUrl = ad.getImarkOptoutUrl();

        final DisplayMetrics dm = new DisplayMetrics();

        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            hideAd();
            return;
        }

        wm.getDefaultDisplay().getMetrics(dm);

        final float density = getContext().getResources().getDisplayMetrics().density;

        final int standardImageHeight = ad.getStandardImageHeight();
        final int standardImageWidth = ad.getStandardImageWidth();

        // 高さ 80dp に合わせて画像の幅を決める
        float imageHeight = 80 * density;
        // Example: density 2 gives a height of 160 px, and a 300x150 source gives a width of 160 /
        // 150 * 300 = 320 px.
        float imageWidth = imageHeight / standardImageHeight * standardImageWidth;

        if ("randf_image_001".equals(ad.getDesignCode())) {
            // 画面幅（最大 320dp）に合わせて画像の高さを決める
            int screenWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels / density);
            if (screenWidth > 320) {
                screenWidth = 320;
            }
            imageWidth = screenWidth * density;
            // Example: a screen 822 px wide at density 2 is 411 dp, capped to 320 dp, so the width
            // is 640 px; a 600x200 source then gets 640 / 600 * 200 ≈ 213 px of height.
            imageHeight = imageWidth / standardImageWidth * standardImageHeight;

            // Only the image design resizes this whole view, to full width and the computed pixel
            // height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) imageHeight);
            setLayoutParams(params);
        }

        // Both the image URL and the landing page URL are required; if either is missing, the view
        // is hidden.
        if (standardImageUrl == null || lpUrl == null) {
            hideAd();
        } else {
            setVisibility(VISIBLE);
            adImage.setVisibility(VISIBLE);
            // The container stays visible while the image loads and is hidden only on success.
            adContainer.setVisibility(VISIBLE);
            fallbackView.setVisibility(GONE);

            // NO_STORE keeps the image out of Picasso's disk cache. resize uses the sizes computed
            // above, truncated to whole pixels.
            Picasso.get()
                    .load(standardImageUrl)
                    .centerCrop()
                    .networkPolicy(NetworkPolicy.NO_STORE)
                    .resize((int) imageWidth, (int) imageHeight)
                    .into(adImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            adContainer.setVisibility(GONE);
                            // The click-through is set only once the image has loaded.
                            adImage.setOnClickListener(v -> openAdUrl(activity, lpUrl));

                            // With an opt-out URL, an info overlay is pinned to the image's top
                            // end corner and opens that URL; without one, the fallback view is
                            // shown instead.
                            if (!imarkOptoutUrl.isEmpty()) {
                                FrameLayout imarkLayout = new AdInfoOverlayView(activity, imarkText, imarkOptoutUrl, (String url) -> openAdUrl(activity, url));

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                params.addRule(RelativeLayout.ALIGN_END, R.id.ad_image);
                                params.addRule(RelativeLayout.ALIGN_TOP, R.id.ad_image);
                                imarkLayout.setLayoutParams(params);

                                // A new overlay is added on each successful load.
                                addView(imarkLayout);
                            } else {
                                fallbackView.setVisibility(VISIBLE);
                            }
                        }

                        @Override
                        public void onError(final Exception e) {
                        }
                    });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // 画像広告の表示計測を開始
        if (hasWindowFocus && adData != null && "randf_image_001".equals(adData.getDesignCode())) {
            // Measured against the image's parent view. This runs on every focus gain while the
            // image ad is bound.
            OmSdkTracker.startMeasurement(adData, (View) adImage.getParent());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 画像広告の表示計測を終了
        if (adData != null && "randf_image_001".equals(adData.getDesignCode())) {
            OmSdkTracker.finishMeasurement(adData);
        }
    }

    private void hideAd() {
        setVisibility(GONE);
        // Clearing adData stops later focus and detach events from measuring this ad.
        adData = null;
    }

    private void openAdUrl(Activity activity, final String adUrl) {
        // Null or empty URLs are ignored.
        if (!TextUtils.isEmpty(adUrl)) {
            final CustomTabsIntent customTabIntent
                    = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build();
            // If the helper returns a package name, the Custom Tab is tied to it; otherwise the
            // system chooses the browser.
            String chromeBrowsingPackage = CustomTabsHelper.findChromePackage(activity);
            if (!TextUtils.isEmpty(chromeBrowsingPackage)) {
                customTabIntent.intent.setPackage(chromeBrowsingPackage);
            }
            customTabIntent.launchUrl(activity, Uri.parse(adUrl));
        }
    }
}
