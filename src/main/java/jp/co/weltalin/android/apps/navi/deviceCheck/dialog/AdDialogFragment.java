/*
 * Shows an image ad in a dialog with separate portrait and landscape layouts, configured by the
 * values given to newInstance. onCreateDialog reads those arguments, picks the regular or reserve
 * image views by design code, loads the image into both with Picasso and wires the close, detail
 * and search taps; orientation() then shows the layout matching the configuration. The search
 * button shows SplashAdController's splash image only for a special ad, rechecked on rotation and
 * on the controller's completion callback. Taps and load errors close through dismiss(), which
 * reports RESULT_OK to the target fragment, and onDismiss logs what was shown and tapped.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.customtabs.CustomTabsHelper;
import app.deeplink.SplashAdController;

import ads.AdInfoOverlayView;
import ads.OmSdkTracker;
import ads.nativead.NativeAdData;

import beacon2.LogHelper;

import androidx.browser.customtabs.CustomTabsIntent;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

public class AdDialogFragment extends DialogFragment implements SplashAdController.CompletionListener {
    public static final String TAG = "ad_dialog_fragment";

    private ImageView mAdImagePortraitView;     //バナーレイアウト画像(縦持ちレイアウト)
    private ImageView mAdImageLandscapeView;    //バナーレイアウト画像(横持ちレイアウト)
    private ImageView mReserveAdImagePortraitView;  // 予備の広告用View
    private ImageView mReserveAdImageLandscapeView; // 予備の広告用View

    /**
     * Whichever image pair onCreateDialog chose by design code; the Picasso loads and overlays
     * target these.
     */
    private ImageView mAdUseImagePortraitView;
    private ImageView mAdUseImageLandscapeView;

    private ImageView mSearchButton;            //「目的地を検索する」ボタン
    private TextView mDetail;
    private TextView mClose;
    private RelativeLayout mPortraitWrapper;  //縦持ちレイアウトのImage広告wrapper
    private ScrollView mLandscapeWrapper;       //横持ちレイアウトのImage広告wrapper
    private RelativeLayout mImageLandscapeWrapper;
    private View mPrPortraitView;           //縦持ちレイアウトのPR表記
    private View mPrLandscapeView;          //横持ちレイアウトのPR表記

    // 「目的地を検索する」ボタンが押されたら1
    private int mClickSearchButton = 0;

    /**
     * Values go into the fragment arguments, so the framework restores them if it re-creates the
     * dialog; onCreateDialog reads them back by the same keys, so the keys here and there must
     * match.
     */
    public static AdDialogFragment newInstance(String imageUrl, String lpUrl, String imarkText,
                                               String imarkOptoutUrl, String adDesignCode) {
        AdDialogFragment dialog = new AdDialogFragment();
        Bundle args = new Bundle();
        args.putString("ad_image_url", imageUrl);
        args.putString("ad_lp_url", lpUrl);
        args.putString("ad_imark_text", imarkText);
        args.putString("ad_imark_option_url", imarkOptoutUrl);
        args.putString("ad_design_code", adDesignCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a MainActivity; with no host or no window, no dialog is built.
        MainActivity activity = (MainActivity) getActivity();
        if(activity == null) {
            return null;
        }
        Dialog ret = new Dialog(activity);
        if(ret.getWindow() == null){
            return null;
        }

        // Drops the title bar and makes the window background transparent so only the layout's
        // views show; requestFeature must run before setContentView or the window rejects it.
        ret.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ret.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ret.setContentView(R.layout.dialog_splash_ad);

        mAdImageUrl = this.getArguments().getString("ad_image_url");
        mAdLpUrl = this.getArguments().getString("ad_lp_url");
        mAdImarkText = this.getArguments().getString("ad_imark_text");
        mAdImarkOptoutUrl = this.getArguments().getString("ad_imark_option_url");
        mAdDesignCode = this.getArguments().getString("ad_design_code");

        //縦持ちレイアウトのImage広告
        mAdImagePortraitView = ret.findViewById(R.id.image_portrait);
        //横持ちレイアウトのImage広告
        mAdImageLandscapeView = ret.findViewById(R.id.image_landscape);

        mReserveAdImagePortraitView = ret.findViewById(R.id.image_reserve_portrait);
        mReserveAdImageLandscapeView = ret.findViewById(R.id.image_reserve_landscape);

        //縦持ちレイアウトのImage広告wrapper
        mPortraitWrapper = ret.findViewById(R.id.rl_wrapper_portrait);
        //横持ちレイアウトのImage広告wrapper
        mLandscapeWrapper = ret.findViewById(R.id.rl_wrapper_landscape);
        mImageLandscapeWrapper = ret.findViewById(R.id.scr_portrait);

        //縦持ちレイアウトのPR表記
        mPrPortraitView = ret.findViewById(R.id.tv_pr_portrait);
        //横持ちレイアウトのPR表記
        mPrLandscapeView = ret.findViewById(R.id.tv_pr_landscape);

        //「目的地を検索する」ボタン
        mSearchButton = ret.findViewById(R.id.search_button);
        mClose = ret.findViewById(R.id.tv_close);
        mDetail = ret.findViewById(R.id.tv_detail);

        int portraitViewId;
        int landscapeViewId;
        // The design code picks the image pair and also whether OM SDK measurement runs in onStart
        // and onDismiss; "randf_image_001" hides image_portrait and image_landscape and uses the
        // reserve pair, while any other code, or null, uses the regular pair. The chosen IDs later
        // anchor the i-mark overlay.
        if ("randf_image_001".equals(mAdDesignCode)) {
            mAdImagePortraitView.setVisibility(View.GONE);
            mAdImageLandscapeView.setVisibility(View.GONE);
            mReserveAdImagePortraitView.setVisibility(View.VISIBLE);
            mReserveAdImageLandscapeView.setVisibility(View.VISIBLE);
            mAdUseImagePortraitView = mReserveAdImagePortraitView;
            mAdUseImageLandscapeView = mReserveAdImageLandscapeView;
            portraitViewId = R.id.image_reserve_portrait;
            landscapeViewId = R.id.image_reserve_landscape;
        } else {
            mAdImagePortraitView.setVisibility(View.VISIBLE);
            mAdImageLandscapeView.setVisibility(View.VISIBLE);
            mReserveAdImagePortraitView.setVisibility(View.GONE);
            mReserveAdImageLandscapeView.setVisibility(View.GONE);
            mAdUseImagePortraitView = mAdImagePortraitView;
            mAdUseImageLandscapeView = mAdImageLandscapeView;
            portraitViewId = R.id.image_portrait;
            landscapeViewId = R.id.image_landscape;
        }

        // The same URL is loaded once per orientation, since both layouts live in the dialog and
        // rotation only switches their visibility.
        Picasso.get()
            .load(mAdImageUrl)
            .placeholder(R.drawable.img_placeholder_large)
            .fit()
            .into(mAdUseImagePortraitView,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                          // The i-mark overlay is added only when both its text and opt-out URL
                          // exist, and then it replaces the PR label; otherwise the PR label is
                          // shown. Overlay taps open the given URL through showLandingPage.
                          if ((mAdImarkText != null)
                              && (mAdImarkOptoutUrl != null)) {

                                FrameLayout adInfoOverlayView = new AdInfoOverlayView(
                                    activity, mAdImarkText, mAdImarkOptoutUrl, (url) -> showLandingPage(activity, url));

                            RelativeLayout.LayoutParams offsetParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Pins the overlay to the top end corner of the portrait image in use;
                            // RelativeLayout rules resolve only against siblings, so that image
                            // must sit directly in mPortraitWrapper.
                            offsetParams.addRule(RelativeLayout.ALIGN_END, portraitViewId);
                            offsetParams.addRule(RelativeLayout.ALIGN_TOP, portraitViewId);
                            adInfoOverlayView.setLayoutParams(offsetParams);

                            mPortraitWrapper.addView(adInfoOverlayView);
                            mPrPortraitView.setVisibility(View.GONE);
                          } else {
                            mPrPortraitView.setVisibility(View.VISIBLE);
                          }
                    }
                    @Override
                    public void onError(Exception e) {
                        // A failed load in either orientation closes the whole dialog through
                        // dismiss(), so the target still gets its result.
                        dismiss();
                    }
                });

        // The landscape PR label starts hidden and is revealed only by the landscape success
        // callback when no i-mark is available.
        mPrLandscapeView.setVisibility(View.GONE);

        //横持ちレイアウトのImage広告
        Picasso.get()
            .load(mAdImageUrl)
            .placeholder(R.drawable.img_placeholder_large)
            .fit()
            .into(mAdUseImageLandscapeView,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                          if ((mAdImarkText != null)
                              && (mAdImarkOptoutUrl != null)) {

                                FrameLayout adInfoOverlayView = new AdInfoOverlayView(
                                    activity, mAdImarkText, mAdImarkOptoutUrl, (url) -> showLandingPage(activity, url));

                            RelativeLayout.LayoutParams offsetParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Same corner placement as portrait, but the overlay goes into
                            // mImageLandscapeWrapper, so the landscape image must be its direct
                            // child.
                            offsetParams.addRule(RelativeLayout.ALIGN_END, landscapeViewId);
                            offsetParams.addRule(RelativeLayout.ALIGN_TOP, landscapeViewId);
                            adInfoOverlayView.setLayoutParams(offsetParams);

                            mImageLandscapeWrapper.addView(adInfoOverlayView);
                            mPrLandscapeView.setVisibility(View.GONE);
                          } else {
                            mPrLandscapeView.setVisibility(View.VISIBLE);
                          }
                    }
                    @Override
                    public void onError(Exception e) {
                        dismiss();
                    }
                });

        //「目的地を検索する」ボタン
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(
                    v -> {
                        // Marks the splash ad as loaded in SplashAdController and records the tap
                        // for the onDismiss log, then closes before moving to location search;
                        // transitLocationSearch does nothing if the activity is gone by then.
                        SplashAdController.setLoaded(true);
                        mClickSearchButton = 1;
                        dismiss();
                        transitLocationSearch();
                    });
        }
        if (mClose != null) {
            mClose.setOnClickListener(v ->
                    dismiss());
        }
        // Opens the landing page, then closes; with an empty landing URL only the close happens.
        mDetail.setOnClickListener(v -> {
            showLandingPage(getActivity(), mAdLpUrl);
            dismiss();
        });

        //画面の回転判断
        orientation(getResources().getConfiguration());
        // Lets the search button appear through onCompleted even if the splash image arrives after
        // the dialog is built.
        SplashAdController.addCompletionListener(this);

        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //画面の回転判断
        orientation(newConfig);
    }

    // 広告のタイミング合わせとデザイン動的に変更
    @Override
    public void onCompleted() {
        changeSpecialAdDialog();
    }

    /**
     * Filled from the arguments in onCreateDialog and read later by the listeners and callbacks;
     * null until then.
     */
    private String mAdImageUrl;
    private String mAdLpUrl;
    private String mAdImarkText;
    private String mAdImarkOptoutUrl;
    private String mAdDesignCode;

    /**
     * 画面を回転判断.異なる専用画面を操る
     *
     * @param newConfig Configuration
     */
    private void orientation(Configuration newConfig) {
        // Exactly one wrapper is visible: landscape shows mLandscapeWrapper, and every other
        // orientation value, including undefined, shows mPortraitWrapper. The special-ad check is
        // rerun each time.
        mPortraitWrapper.setVisibility(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        mLandscapeWrapper.setVisibility(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);

        changeSpecialAdDialog();
    }

    private void changeSpecialAdDialog() {
        // Only ever shows the search button and never hides it again; a special ad without a
        // splash bitmap leaves the button as laid out.
        if (isSpecialAd()) {
            if (mSearchButton != null && SplashAdController.splashImage != null) {
                mSearchButton.setVisibility(View.VISIBLE);
                mSearchButton.setImageBitmap(SplashAdController.splashImage);
            }
        }
    }

    //特殊広告を判断する
    private boolean isSpecialAd() {
        // True only when the landing URL and the controller's ad ID are both non-empty and the ID
        // occurs anywhere in the URL; e.g. URL "/lp/abc/start" with ID "abc" matches.
        return !TextUtils.isEmpty(mAdLpUrl) && !TextUtils.isEmpty(SplashAdController.adId)
                && mAdLpUrl.contains(SplashAdController.adId);
    }

    private void showLandingPage(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Null or empty URLs are ignored. The page opens in a Custom Tab that shows its title,
            // pinned to the package CustomTabsHelper finds for Chrome when one is found, otherwise
            // left to the system's default handler.
            CustomTabsIntent customTabIntent = new CustomTabsIntent.Builder().setShowTitle(true).build();
            String packageName = CustomTabsHelper.findChromePackage(activity);
            if (!TextUtils.isEmpty(packageName)) {
                customTabIntent.intent.setPackage(packageName);
            }
            customTabIntent.launchUrl(activity, Uri.parse(url));
        }
    }

    //特殊広告の検索条件で地点検索画面へ遷移する
    private void transitLocationSearch() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The special ad's name becomes the search text and its URL the alias; the condition is
        // set on the activity before the LOCATION_SEARCH fragment is shown.
        SearchCondition searchCondition = new SearchCondition(SplashAdController.adName);
        searchCondition.setAlias(SplashAdController.adUrl);
        activity.setSearchCondition(searchCondition);
        activity.showFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
    }

    /**
     * ダイアログを閉じる
     */
    @Override
    public void dismiss() {
        // Sends RESULT_OK with no data to the fragment given by setTargetFragment, so one must be
        // set. dismissAllowingStateLoss lets the dialog close even after the activity's state is
        // saved, for example from a late Picasso error.
        Fragment targetFragment = getTargetFragment();
        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            String exp;

            // exp is "1" only when the portrait layout shows the special-ad search button, else
            // "0"; tapped is 0 or 1, and orient is "vertical" for portrait and "horizontal" for
            // any other value, including undefined.
            boolean isParallaxLayout = (mPortraitWrapper.getVisibility() == View.VISIBLE) &&
                    (mSearchButton != null && mSearchButton.getVisibility() == View.VISIBLE);
            if (isParallaxLayout) {
                exp = "1";
            } else {
                exp = "0";
            }
            int orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
            String orient;
            if (orientation == 1) {
                orient = "vertical";
            } else {
                orient = "horizontal";
            }

            LogHelper.logTopEventParams(activity, "opbtnadd", "disp", exp,
                    "tapped", String.valueOf(mClickSearchButton), "orient", orient);
        }
        // Ends the reserve design's measurement started in onStart, using whatever ad setmAd last
        // supplied.
        if ("randf_image_001".equals(mAdDesignCode)) {
            OmSdkTracker.finishMeasurement(mAd);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's decor view is the measured view; onStart runs after onCreateDialog has
        // built it.
        if ("randf_image_001".equals(mAdDesignCode)) {
            Dialog dialog = getDialog();
            View view = dialog.getWindow().getDecorView();
            OmSdkTracker.startMeasurement(mAd, view);
        }
    }

    /**
     * Supplies the native ad that onStart and onDismiss pass to OmSdkTracker for the reserve
     * design; it stays null unless called.
     */
    public void setmAd(NativeAdData ad) {
        this.mAd = ad;
    }

    private NativeAdData mAd;
}
