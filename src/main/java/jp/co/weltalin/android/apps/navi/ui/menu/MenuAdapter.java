/*
 * Renders the navigation drawer's menu list. Every MenuItem2 row uses the same inflated layout
 * with five sections: header, item, reservation footer, banner and drive record. getView shows the
 * one section that matches the item type and hides the other four, then hands off to that
 * section's bind method. The drive-record row reads the total score and distance from stores taken
 * from the DomainRegistry service locator, picks a rank stage, computes rank-up progress and loads
 * the user's car image, refreshing login first when the access token is empty. The banner row
 * sizes and loads the native ad given to setAd, adds an ad-info overlay and opens landing pages in
 * a Custom Tab. Construction registers the adapter with the default EventBus, so unregister has to
 * be called when the menu is discarded.
 */
package jp.co.weltalin.android.apps.navi.ui.menu;

import mycar.GasolinePriceResponse;
import mycar.MyCarList;
import mycar.MyCarManager;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import ads.AdInfoOverlayView;
import ads.OmSdkTracker;
import ads.nativead.NativeAdData;
import analytics.InstanceCounterD;
import app.customtabs.CustomTabsHelper;
import app.domain.DomainRegistry;
import app.emg.auth.YConnectListener;
import beacon2.ActionLogger;
import storage.ApplicationConfig;
import storage.PointsStore;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;
import jp.co.weltalin.android.apps.navi.insurance.InsuranceFromParamManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleChip;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleToolChip;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveScoreConfig;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.RankUpProgressBarView;
import jp.co.weltalin.android.apps.navi.ui.view.textView.LetterSpacingTextView;
import jp.co.weltalin.android.apps.navi.utility.CrashReporter;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import app.login2.LoginLauncher;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Binding keeps state in fields across calls: currentRank, rankProgress and rankUpProgressBar are
 * written while a drive-record row is bound and read later in the same bind. They therefore
 * describe whichever drive-record row was bound most recently.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem2> {

    private LayoutInflater inflater = null;
    /**
     * Used only by onFooterClick to start the SSO login flow.
     */
    private LoginLauncher tracker;
    /**
     * The constructing context cast to MainActivity, so the adapter throws ClassCastException when
     * it is built from any other kind of context.
     */
    private MainActivity activity;
    private PointsStore pointsStore;
    private ApplicationConfig userStore;
    /**
     * Starts as the empty stage and is replaced by selectRank on every drive-record bind.
     * updateRankProgress reads it, so selectRank must run before it.
     */
    private DriveScoreConfig.Stage currentRank;
    /**
     * Read once in the constructor and never refreshed here, so selectRank sees the sign-in state
     * from the moment the adapter was created.
     */
    private boolean signedIn;
    /**
     * Remaining points to the next rank as computed by updateRankProgress; it is reset to 0 at the
     * start of each computation and then pushed into the progress bar.
     */
    private float rankProgress;
    /**
     * Refers to the progress bar of the most recently bound drive-record row; bindDriveRecord
     * overwrites it before updateRankProgress writes to it.
     */
    private RankUpProgressBarView rankUpProgressBar;
    /**
     * The one native ad shared by every banner row. bindBanner and createBannerView read it
     * without a null check, so setAd has to be called before a banner row is bound.
     */
    private NativeAdData ad;

    private EventBus eventBus;

    /**
     * The same list instance that is handed to the superclass; getView indexes it directly by
     * position.
     */
    private List<MenuItem2> items = null;

    /**
     * One shared tag object that marks the ad-info overlay inside a banner row, so a rebind of a
     * recycled row can find the old overlay and remove it before adding a new one.
     */
    public static final Object bannerTag = new Object();

    /**
     * Reads the sign-in flag from the config store and registers with the default EventBus, which
     * means every instance needs a matching unregister call.
     */
    public MenuAdapter(Context context, List<MenuItem2> items) {
        super(context, R.layout.list_menu, items);
        eventBus = EventBus.getDefault();
        currentRank = DriveScoreConfig.INSTANCE.getStageEmpty();
        signedIn = false;
        rankProgress = 0;

        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tracker = new LoginLauncher();

        // The cast fails at construction time, not at the first click, when the context is not a
        // MainActivity.
        activity = (MainActivity) context;

        // Both stores come from the shared service locator. The points store supplies the total
        // score, and the config store supplies sign-in state, total distance and the time the
        // my-car bubble was last closed.
        pointsStore = DomainRegistry.getInstance().getServiceLocator().getTrafficService();
        userStore = DomainRegistry.getInstance().getServiceLocator().getCacheService();
        signedIn = userStore.signedIn().get();

        // While registered, the bus holds a reference to this adapter and through it the activity,
        // until unregister runs.
        eventBus.register(this);
    }

    /**
     * Removes the registration made in the constructor; skipping it leaves the adapter reachable
     * from the default EventBus.
     */
    public void unregister() {
        eventBus.unregister(this);
    }

    /**
     * Recycles convertView. Because all five sections live in one layout, each case sets the
     * visibility of every section explicitly; otherwise a recycled row could still show a section
     * from its previous type.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_menu, null);
        }

        // The position indexes the list field directly, so the list given to the constructor must
        // stay in step with the adapter's count.
        MenuItem2 item = items.get(i);

        // A null entry returns the view untouched, so a recycled view keeps whatever the previous
        // row showed.
        if (item == null) {
            return convertView;
        }

        // The row's view id becomes the item's count value, which is reassigned on every bind.
        convertView.setId(item.getCount());

        LinearLayout headerLayout = (LinearLayout) convertView.findViewById(R.id.menu_row_header);
        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.menu_row_item);
        LinearLayout footerLayout = (LinearLayout) convertView.findViewById(R.id.menu_row_reservation);
        RelativeLayout bannerLayout = (RelativeLayout) convertView.findViewById(R.id.menu_row_banner);
        RelativeLayout driveRecordLayout = (RelativeLayout) convertView.findViewById(R.id.menu_row_drive_record);

        MenuItem2.ItemType type = item.getType();
        // With no type, no visibility is changed and the recycled content stays on screen.
        if (type == null) {
            return convertView;
        }

        switch (type) {
            case HEADER:
                headerLayout.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
                driveRecordLayout.setVisibility(View.GONE);
                bindHeader(headerLayout, item);
                break;

            case ITEM:
                headerLayout.setVisibility(View.GONE);
                itemLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
                driveRecordLayout.setVisibility(View.GONE);
                bindItem(itemLayout, item);
                break;

            // No bind call follows, so the reservation section shows its layout content as
            // inflated.
            case FOOTER:
                headerLayout.setVisibility(View.GONE);
                itemLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.GONE);
                driveRecordLayout.setVisibility(View.GONE);
                break;

            case BANNER:
                headerLayout.setVisibility(View.GONE);
                itemLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.VISIBLE);
                driveRecordLayout.setVisibility(View.GONE);
                bindBanner(bannerLayout, item);

                break;
            case DRIVE_RECORD: {
                headerLayout.setVisibility(View.GONE);
                itemLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
                driveRecordLayout.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so each recycled row carries only the
                // latest one.
                driveRecordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackMyCarSummary();
                        // Records the menu row as the origin before the fragment is shown;
                        // onSummaryClick takes the same path but records
                        // DRIVE_RECORD_FROM_SUMMARY.
                        InsuranceFromParamManager.INSTANCE.setParam(InsuranceFromParamManager.InsuranceFromParam.DRIVE_RECORD_FROM_MENU);
                        ((MainActivity) getContext()).showFragment(UIFragmentManager.UIFragmentType.DRIVE_RECORD);
                        activity.closeDrawer();
                    }
                });

                // This has to come before bindDriveRecord because updateRankProgress, called
                // inside it, reads the currentRank set here.
                selectRank(pointsStore.totalScore().get());

                bindDriveRecord(driveRecordLayout, item);
                break;
            }
            // Any other type leaves section visibilities exactly as the recycled view had them.
            default:
                break;
        }
        return convertView;
    }

    /**
     * Fits the ad image into a box no wider than menu_banner_max_width and no taller than a 46dp
     * row while keeping the ad's aspect ratio. Picasso then loads the image, and on success
     * installs the click handler and the ad-info overlay.
     */
    private void bindBanner(RelativeLayout bannerLayout, final MenuItem2 item) {
        ImageView bannerImageView = (ImageView) bannerLayout.findViewById(R.id.blank_banner);
        final View loadingImg = bannerLayout.findViewById(R.id.blank_loading);
        final View noImg = bannerLayout.findViewById(R.id.no_ad_label);
        // Viewの画像の設定
        DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the method returns before loading anything, leaving the row as
        // it was.
        if (wm == null) {
            return;
        }
        wm.getDefaultDisplay().getMetrics(dm);

        float scale = getContext().getResources().getDisplayMetrics().density;

        final int adHeight = ad.getStandardImageHeight();
        final int adWidth = ad.getStandardImageWidth();

        // The row height converted to pixels, for example 46 × 2.0 density = 92 px.
        float rowWidth = (float) 46 * scale;
        float bannerWidth = getContext().getResources().getDimension(R.dimen.menu_banner_max_width);
        // When the ad's width:height ratio is larger than the box ratio, the width is the limit;
        // otherwise the height is. With a 600 px box width and a 92 px row (ratio about 6.52), a
        // 640×50 ad (12.8) becomes 600×46.875, and a 320×50 ad (6.4) becomes 588.8×92.
        float h;
        float w;

        // 画像の横幅が上限か、画像の縦幅が上限かでサイズを決める
        if ((float) adWidth / (float) adHeight > bannerWidth / rowWidth) {
            // 画像の横幅が上限
            w = bannerWidth;
            // Width-bound case: the full box width, with the height scaled to keep the ad's
            // proportions.
            h = w * (float) adHeight / (float) adWidth;
        } else {
            // 画像の縦幅が上限
            h = rowWidth;
            // Height-bound case: the full row height, with the width scaled to match.
            w = h * (float) adWidth / (float) adHeight;
        }

        // An ad with exactly this title ignores the fit above. Its width is forced to the
        // whole-pixel max width and its height is scaled from it. The banner section is then given
        // LinearLayout params of that size, and those params stay on the recycled view.
        if ("randf_image_001".equals(ad.getTitle())) {
            w = (float) getContext().getResources().getDimensionPixelSize(
                    R.dimen.menu_banner_max_width);
            h = w * (float) adHeight / (float) adWidth;

            // Viewのサイズを変更
            LinearLayout.LayoutParams mParams =
                    new LinearLayout.LayoutParams((int) w, (int) h);
            bannerLayout.setLayoutParams(mParams);
        }
        // The loading image stays visible and the no-ad label hidden until Picasso reports success
        // or failure.
        loadingImg.setVisibility(View.VISIBLE);
        noImg.setVisibility(View.GONE);

        // The item's key is the image source. The computed box is truncated to whole pixels for
        // resize, and Picasso delivers its callback on the main thread, where the views can be
        // touched directly.
        Picasso.get().load(item.getKey()).resize((int) w, (int) h).into(bannerImageView, new Callback() {
            @Override
            public void onSuccess() {
                loadingImg.setVisibility(View.GONE);
                // The click handler is attached only after a successful load, so a failed banner
                // never opens the landing page.
                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBannerClick(view);
                    }
                });
                // createBannerView returns null when the ad lacks its info text or opt-out URL. In
                // that case no overlay is added and the no-ad label is shown instead.
                View imarkView = createBannerView(bannerLayout.getContext());
                if (imarkView != null) {
                    Object tag = bannerTag;
                    // Removes the overlay left by an earlier bind of this recycled row so that
                    // overlays do not pile up.
                    View viewWithTag = bannerLayout.findViewWithTag(tag);
                    if (viewWithTag != null) {
                        bannerLayout.removeView(viewWithTag);
                    }

                    imarkView.setTag(tag);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The overlay is pinned to the top-end corner of the banner image.
                    layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.blank_banner);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.blank_banner);
                    imarkView.setLayoutParams(layoutParams);

                    bannerLayout.addView(imarkView);

                    noImg.setVisibility(View.GONE);
                } else {
                    noImg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception e) {
                // A load failure hides the whole banner section; getView makes it visible again on
                // the next bind of a banner item.
                bannerLayout.setVisibility(View.GONE);
            }

            private void onBannerClick(View view) {
                // Acts only when there is a landing URL: it logs the click (if a logger exists),
                // opens the URL in a Custom Tab and closes the drawer.
                if (activity != null && !TextUtils.isEmpty(ad.getLpUrl())) {
                    // ユーザ操作ログを送信
                    ActionLogger logger = activity.getActionLogger();
                    if (logger != null) {
                        logger.sendClickWithLabel("", "menu", "banner", "");
                    }

                    openUrl(ad.getLpUrl());
                    activity.closeDrawer();
                }
            }
        });


    }

    /**
     * Fills the drive-record summary: the score in thousands, the total distance, the car image
     * and my-car chip, the rank-up progress bar, and either the last-score message or a login
     * button. The progress bar reference is stored in a field before updateRankProgress writes to
     * it.
     */
    private void bindDriveRecord(RelativeLayout driveRecordLayout, MenuItem2 item) {
        final ImageView carImageView = (ImageView) driveRecordLayout.findViewById(R.id.menu_drive_record_car_image);
        final LetterSpacingTextView rankNum = (LetterSpacingTextView) driveRecordLayout.findViewById(R.id.menu_drive_record_last_score_number);
        final LetterSpacingTextView rankLabel = (LetterSpacingTextView) driveRecordLayout.findViewById(R.id.menu_drive_record_last_score_label);
        final LetterSpacingTextView totalDistanceText = (LetterSpacingTextView) driveRecordLayout.findViewById(R.id.menu_drive_record_total_distance);
        final LetterSpacingTextView lastScoreBtn = (LetterSpacingTextView) driveRecordLayout.findViewById(R.id.menu_drive_record_last_score_score_text);
        final LetterSpacingTextView lastAddButton = (LetterSpacingTextView) driveRecordLayout.findViewById(R.id.menu_drive_record_last_score_add_button);
        final LinearLayout layout = (LinearLayout) driveRecordLayout.findViewById(R.id.menu_drive_record_last_score);
        final LetterSpacingTextView lastScoreText = (LetterSpacingTextView) driveRecordLayout.findViewById(R.id.menu_drive_record_last_score_text);
        final LetterSpacingTextView rankInfo = (LetterSpacingTextView) driveRecordLayout.findViewById(R.id.menu_drive_record_rank_info);
        SimpleToolChip myCarChip = (SimpleToolChip) driveRecordLayout.findViewById(R.id.menu_drive_record_my_car_chip);
        // The field now points at this row's bar. updateRankProgress and the runnable below both
        // act on it.
        rankUpProgressBar = (RankUpProgressBarView) driveRecordLayout.findViewById(R.id.menu_drive_record_last_score_progress_bar_view);

        // --------------------------------------------------------------------------------
        //                                  情報セット
        // --------------------------------------------------------------------------------
        int totalDriveScore = pointsStore.totalScore().get();
        // The score is shown in thousands. A value of 0 or less shows "--", 999 shows "0"
        // (999/1000 = 0), and 1234567 shows "1,234" through formatNumber.
        String formatScore = "--";
        if (totalDriveScore > 0) {
            formatScore = String.valueOf((totalDriveScore / 1000 >= 1) ? formatNumber(totalDriveScore / 1000) : 0);
        }
        rankNum.setText(formatScore);
        // Each text view takes its letter spacing, in pixels, from its own dimension resource.
        int correctionInt = activity.getResources().getDimensionPixelSize(R.dimen.drive_record_number_text_letter_spacing);
        rankNum.setLetterSpacing(correctionInt);
        rankLabel.setText(activity.getResources().getString(R.string.debug_menu_drive_record_padding_bottom_of_point));
        int correctionInt6 = activity.getResources().getDimensionPixelSize(R.dimen.drive_record_number_label_letter_spacing);
        rankLabel.setLetterSpacing(correctionInt6);
        // totalDistanceTextの値はApplicationConfigから取得
        totalDistanceText.setText(-1 < userStore.totalDistance().get() ? String.valueOf(userStore.totalDistance().get()) : "--");
        // The distance set just above is shown as the raw number when it is 0 or more and as "--"
        // when it is negative; the store is read twice for this.
        int correctionInt7 = activity.getResources().getDimensionPixelSize(R.dimen.drive_record_number_text_letter_spacing);
        totalDistanceText.setLetterSpacing(correctionInt7);
        rankInfo.setText(activity.getResources().getString(R.string.debug_menu_drive_record_point_info));
        int correctionInt5 = activity.getResources().getDimensionPixelSize(R.dimen.drive_record_point_info_letter_spacing);
        rankInfo.setLetterSpacing(correctionInt5);
        lastScoreText.setText(activity.getResources().getString(R.string.debug_menu_drive_record_score_area_title));
        int correctionInt4 = activity.getResources().getDimensionPixelSize(R.dimen.drive_record_menu_title_letter_spacing);
        lastScoreText.setLetterSpacing(correctionInt4);
        // Tapping the last-score area runs onSummaryClick, which logs the tap and opens the
        // drive-record screen.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSummaryClick(view);
            }
        });

        // マイカーをセット
        loadMyCarInfo(carImageView, myCarChip);

        // ★ランクアップバー処理
        updateRankProgress();

        // getView runs on the UI thread, so runOnUiThread executes this at once, after
        // updateRankProgress has set rankProgress. Stages with a sort order below 1 leave the
        // value at 0.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rankUpProgressBar.setMProgress(rankProgress);
            }
        });

        // 前回スコアテキスト部分設定
        // データ有無判別
        if (!"".equals(item.getHint()) && item.getHint() != null) {
            // A non-empty hint shows the formatted last-score message. The hint's null check comes
            // after the "".equals test, which is false for null.
            lastScoreBtn.setVisibility(View.VISIBLE);
            lastAddButton.setVisibility(View.GONE);
            lastScoreBtn.setText(String.format(activity.getResources().getString(R.string.drive_record_last_score_message), item.getHint()));
            int correction = activity.getResources().getDimensionPixelSize(R.dimen.drive_record_last_score_dailog_text_letter_spacing);
            lastScoreBtn.setLetterSpacing(correction);

            // Hints longer than 12 characters switch the message to a smaller pixel text size
            // taken from a dimension resource.
            if (item.getHint().length() > 12) {
                lastScoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.menu_drive_record_last_score_height_match_score));
            }
        } else {
            // With no hint, the add button takes the message's place, and tapping it closes the
            // drawer and starts SSO login.
            lastScoreBtn.setVisibility(View.GONE);
            lastAddButton.setVisibility(View.VISIBLE);
            lastAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFooterClick(view);
                }
            });
            lastAddButton.setText(activity.getResources().getString(R.string.menu_drive_record_footer_text));
            int correction = activity.getResources().getDimensionPixelSize(R.dimen.drive_record_last_score_letter_spacing);
            lastAddButton.setLetterSpacing(correction);
        }
    }


    /**
     * Headers show only the item's title.
     */
    private void bindHeader(LinearLayout headerLayout, MenuItem2 item) {
        TextView headerText = (TextView) headerLayout.findViewById(R.id.menu_text_header);

        headerText.setText(item.getTitle());
    }

    /**
     * Binds a standard menu row: the title with an optional icon, sub text, a check mark, a
     * description, a hint that overrides the title, and a caption chip. Every branch sets both
     * states of each view so that recycled rows do not keep values from earlier items.
     */
    private void bindItem(LinearLayout itemLayout, final MenuItem2 item) {
        if (itemLayout == null || item == null) {
            return;
        }

        TextView titleText = (TextView) itemLayout.findViewById(R.id.menu_text_title);
        titleText.setText(item.getTitle());
        titleText.setContentDescription(item.getTitle());

        int focusColorId;

        // Visible items get the focus frame background and all others get plain white.
        if (item.isVisible()) {
            focusColorId = R.drawable.waypoint_frame_focus;
        } else {
            focusColorId = R.color.white;
        }
        itemLayout.setBackgroundResource(focusColorId);

        // A null icon clears the compound drawables so that a recycled row loses the previous
        // item's icon.
        if (item.getIcon() == null) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            Drawable unitsStartIcon = item.getIcon();
            // set X,Y point of origin and size
            int c = (int) getContext().getResources().getDimension(R.dimen.menu_text_startIcon_size);
            unitsStartIcon.setBounds(0, 0, c, c);
            titleText.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        }

        // Sub text
        final TextView subText = (TextView) itemLayout.findViewById(R.id.menu_text_unitsText);
        // The sub text is hidden only when both its text is empty and its style resource is 0. A
        // non-zero style alone shows an icon-only sub text.
        if (item.getSubText().equals("") && item.getSubTextStyle() == 0) {
            subText.setVisibility(View.GONE);
        } else {
            subText.setVisibility(View.VISIBLE);
        }
        if (item.getSubText().equals("")) {
            subText.setText("");
        } else {
            subText.setText(item.getSubText());
        }
        if (item.getSubTextStyle() == 0) {
            subText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // A non-zero sub text style is treated as a drawable resource id for the leading icon.
            Drawable unitsStartIcon = getContext().getResources().getDrawable(item.getSubTextStyle());
            // set X,Y point of origin and size
            int c = (int) getContext().getResources().getDimension(R.dimen.menu_text_startIcon_size);
            unitsStartIcon.setBounds(0, 0, c, c);
            subText.setCompoundDrawablesWithIntrinsicBounds(unitsStartIcon, null, null, null);
        }
        // Clearing the listener on null stops a recycled row from firing the previous item's click
        // action.
        if (item.getClickListener() == null) {
            subText.setOnClickListener(null);
        } else {
            subText.setOnClickListener(item.getClickListener());
        }

        final TextView text = (TextView) itemLayout.findViewById(R.id.menu_text_description);

        // チェックアイコンをセット
        final AppCompatImageView icon = (AppCompatImageView) itemLayout.findViewById(R.id.menu_check_icon);
        // Highlighted wins over selected: highlighted shows the black check, selected-only shows
        // the blue check, and neither hides the icon.
        if (item.isHighlighted()) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.ic_check_path_color_111111_black);
        } else if (item.isSelected()) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.ic_check_path_color_00aeef_blue);
        } else {
            icon.setVisibility(View.GONE);
        }

        if (item.getDescription().equals("")) {
            text.setVisibility(View.GONE);
            text.setText("");
        } else {
            text.setVisibility(View.VISIBLE);

            // Descriptions starting with "あと" switch to a wrap-content, bold, shaded badge style.
            // Other descriptions restore the original style saved in the view's tag.
            if (item.getDescription().startsWith("あと")) {
                // The originals are saved only once. A later badge bind would otherwise overwrite
                // them with the badge style itself.
                if (text.getTag() == null) {
                    text.setTag(new Object[] {text.getLayoutParams().width, text.getTypeface(), text.getBackground()});
                }
                ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                text.setLayoutParams(layoutParams);
                text.setTypeface(Typeface.DEFAULT_BOLD);
                text.setBackgroundResource(R.drawable.safety_menu_cool_bg_shape);
            } else if (text.getTag() instanceof Object[]) {
                Object[] saved = (Object[]) text.getTag();
                ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
                layoutParams.width = (Integer) saved[0];
                text.setLayoutParams(layoutParams);
                text.setTypeface((Typeface) saved[1]);
                text.setBackground((Drawable) saved[2]);
            }

            text.setText(item.getDescription());
        }
        // The title size is set in pixels from a dimension on every bind.
        float c = getContext().getResources().getDimension(R.dimen.menu_text_size_item);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, c);

        // A non-empty hint replaces the visible title, while the content description set earlier
        // still holds the title.
        if (!item.getHint().equals("")) {
            titleText.setText(item.getHint());
        }

        FrameLayout chipLayout = (FrameLayout) itemLayout.findViewById(R.id.menu_chip_layout);
        SimpleChip chip = (SimpleChip) itemLayout.findViewById(R.id.menu_chip_view);

        // A non-empty caption shows the chip; an empty one hides it.
        if (!item.getCaption().equals("")) {
            chipLayout.setVisibility(View.VISIBLE);
            chip.setText(item.getCaption());
        } else {
            chipLayout.setVisibility(View.GONE);
            item.withCaption("");
        }
    }

    /**
     * Removing a banner row also ends OM SDK measurement for the one shared ad.
     */
    @Override
    public void remove(MenuItem2 object) {
        super.remove(object);

        if (object.getType() == MenuItem2.ItemType.BANNER) {
            if (ad != null) {
                OmSdkTracker.finishMeasurement(ad);
            }
        }
    }

    /**
     * Only stores the ad; banner rows pick it up the next time they are bound.
     */
    public void setAd(NativeAdData ad) {
        this.ad = ad;
    }

    /**
     * Runs the image load on the UI thread; loadMyCarInfo calls this from login and car-loading
     * callbacks.
     */
    private void postImageUpdate(final ImageView imageView) {
        activity.runOnUiThread(() -> loadImage(imageView));
    }

    /**
     * Any icon id other than 1 from the activity is used directly as a drawable resource. Only 1
     * falls through to the car list, which gives either the default image or the first car image.
     */
    private void loadImage(ImageView imageView) {
        int iconResId = activity.getMyCarIconResId();
        if (iconResId != 1) {
            imageView.setImageDrawable(getContext().getResources().getDrawable(iconResId));
            return;
        }
        MyCarManager manager = MyCarManager.INSTANCE;
        if (manager.getMyCarInfo() == null) {
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_menu_mycar_default));
            return;
        }
        // The "fit" scale type letterboxes the image with FIT_CENTER; any other value fills the
        // view with CENTER_CROP.
        if ("fit".equals(manager.getImageScaleType())) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Uses the first image URL, so the list has to contain at least one entry. The default car
        // image is shown while loading.
        Picasso.get().load(manager.getMyCarInfo().getImageUrls().get(0)).placeholder(R.drawable.img_menu_mycar_default).into(imageView);
    }

    /**
     * Logs the tap, records the summary origin, opens the drive-record fragment and closes the
     * drawer.
     */
    private void onSummaryClick(View view) {
        trackMyCarSummary();
        InsuranceFromParamManager.INSTANCE.setParam(InsuranceFromParamManager.InsuranceFromParam.DRIVE_RECORD_FROM_SUMMARY);
        ((MainActivity) getContext()).showFragment(UIFragmentManager.UIFragmentType.DRIVE_RECORD);
        activity.closeDrawer();
    }

    /**
     * The drawer is closed before the SSO login screen is launched.
     */
    private void onFooterClick(View view) {
        activity.closeDrawer();
        tracker.launchSsoLogin(activity);
    }

    /**
     * Shows the my-car registration bubble only when the user has no registered car and has not
     * closed the bubble in the past 7 days. Without a chip, activity or logger it returns without
     * changing anything.
     */
    private void bindMyCarChip(SimpleToolChip myCarChip) {
        if (myCarChip == null || activity == null || activity.getActionLogger() == null) {
            return;
        }
        final MyCarList myCarList = MyCarManager.INSTANCE.getMyCarInfo();
        int myCarCount = 0;
        if (myCarList != null) {
            myCarCount = myCarList.getTotalResultsValue();
        }
        final long lastDisplayedTime = userStore.myCarBubbleClosedTime().get();
        final long displayedTimeDiff = System.currentTimeMillis() - lastDisplayedTime;
        // 閉じてから7日間、またはマイカー登録済みの場合は表示しない
        if ((lastDisplayedTime != 0L && displayedTimeDiff < 604800000L) || myCarCount != 0) {
            // lastDisplayedTime 0 means never closed. For example, a bubble closed 3 days ago
            // (259200000 ms < 604800000 ms) stays hidden; after 8 days it shows again if the car
            // count is still 0.
            myCarChip.setVisibility(View.GONE);
        } else {
            // "show" is logged only on the change from hidden to visible, so rebinding a row whose
            // bubble is already visible does not log it again.
            if (myCarChip.getVisibility() == View.GONE) {
                trackBubbleEvent("show");
            }
            myCarChip.setVisibility(View.VISIBLE);
        }

        myCarChip.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing logs the event, hides the chip and stores the current time, which starts
                // the 7-day hidden window.
                trackBubbleEvent("close");
                myCarChip.setVisibility(View.GONE);
                userStore.myCarBubbleClosedTime().set(System.currentTimeMillis());
            }
        });

        // Tapping the bubble body logs "register", opens the registration page in the common web
        // view and shows that fragment.
        myCarChip.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackBubbleEvent("register");
                activity.openWebView(
                        WebViewType.STANDARD,
                        0,
                        activity.getString(R.string.menu_my_car_title),
                        "https://mycar.weltalin.co.jp/?from=navi&key=regist&navi_posi=menububble"
                );
                activity.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW);
            }
        });
    }

    /**
     * Groups thousands with commas, for example 1234 becomes "1,234".
     */
    private String formatNumber(int count) {
        DecimalFormat formatter = new DecimalFormat(",###");
        return formatter.format(count);
    }

    /**
     * ランクを選択する.
     */
    private void selectRank(int distance) {
        // Signed-out users always get the unknown stage. Otherwise stages are checked from stage 5
        // downward and the first minimum reached wins, which relies on higher stages having larger
        // minimums; a score below stage 1 gives the empty stage.
        if (!signedIn) {
            currentRank = DriveScoreConfig.INSTANCE.getStageUnknown();
            return;
        }
        if (distance >= DriveScoreConfig.INSTANCE.getStage5().getMinDistance()) {
            currentRank = DriveScoreConfig.INSTANCE.getStage5();
        } else if (distance >= DriveScoreConfig.INSTANCE.getStage4().getMinDistance()) {
            currentRank = DriveScoreConfig.INSTANCE.getStage4();
        } else if (distance >= DriveScoreConfig.INSTANCE.getStage3().getMinDistance()) {
            currentRank = DriveScoreConfig.INSTANCE.getStage3();
        } else if (distance >= DriveScoreConfig.INSTANCE.getStage2().getMinDistance()) {
            currentRank = DriveScoreConfig.INSTANCE.getStage2();
        } else if (distance >= DriveScoreConfig.INSTANCE.getStage1().getMinDistance()) {
            currentRank = DriveScoreConfig.INSTANCE.getStage1();
        } else {
            currentRank = DriveScoreConfig.INSTANCE.getStageEmpty();
        }
    }

    /**
     * ランクアップのプログレスを更新する.
     */
    private void updateRankProgress() {
        // 現在の記録を取得
        int currentDistance = pointsStore.totalScore().get();

        // 必要なポイントを算出
        int leftScore = 0;

        // Reset first so that every early return leaves a progress of 0.
        rankProgress = 0;

        // Stages with a sort order below 1 return before the bar is touched, so its visibility and
        // maximum stay as they were.
        if (currentRank.getSortOrder() < 1) {
            // 未設定 or ランク外の場合は表示しない
            return;
        }
        // 200000000ptで見えなくする
        if (200000000 <= currentDistance) {
            // At 200000000 or more the bar is hidden and the progress stays 0.
            rankUpProgressBar.setVisibility(View.GONE);
            return;
        }
        // leftScore is the number of points still needed. Within the stage-5 band from 40000000 it
        // repeats every 40000000 points; every other stage uses the stage maximum minus the
        // current score.
        if (currentRank != DriveScoreConfig.INSTANCE.getStageEmpty()) {
            if (currentRank == DriveScoreConfig.INSTANCE.getStage5()) {
                if (currentDistance >= 40000000) {
                    if (currentDistance < 200000000) {
                        // Example: a score of 50000000 gives 40000000 − (50000000 % 40000000) =
                        // 30000000.
                        leftScore = 40000000 - currentDistance % 40000000;
                    }
                } else {
                    // Below 40000000 in stage 5, the remaining points run up to that stage's
                    // maximum.
                    leftScore = currentRank.getMaxDistance() - currentDistance;
                }
            } else {
                leftScore = currentRank.getMaxDistance() - currentDistance;
            }
        }

        // Below 40000000 the bar's maximum is the stage width (max − min); from there on it is a
        // fixed 40000000, matching the repeating band above.
        if (currentDistance < 40000000) {
            // 現在のランクの上限ポイント数-下限ポイント数
            rankUpProgressBar.setMMax(currentRank.getMaxDistance() - currentRank.getMinDistance());
        } else {
            rankUpProgressBar.setMMax(40000000);
        }
        // The bar is given the points still needed, not the points already earned.
        rankProgress = leftScore;
        // The bar's color is chosen from the stage's title resource.
        rankUpProgressBar.setProgressColor(currentRank.getTitleRes());
    }

    /**
     * Logs the summary tap with one label when the cached car list has at least one car and
     * another label otherwise; it is skipped when there is no activity or logger.
     */
    private void trackMyCarSummary() {
        if (activity == null) {
            return;
        }
        ActionLogger logger = activity.getActionLogger();
        if (logger == null) {
            return;
        }
        MyCarList myCarList = MyCarManager.INSTANCE.getMyCarInfo();
        if (myCarList != null && myCarList.getTotalResultsValue() > 0) {
            logger.sendClickWithLabel("", "menu", "smy_myc", "0");
        } else {
            logger.sendClickWithLabel("", "menu", "smy_nmyc", "0");
        }
    }

    /**
     * Sends a my-car bubble event tagged with the summary-menu type. It calls the logger without a
     * null check, which bindMyCarChip's entry check covers.
     */
    private void trackBubbleEvent(String event) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("event", event);
        dict.put("type", "summarymenu");
        activity.getActionLogger().sendEvent("mycar_encouragement_bubble", dict);
    }

    /**
     * マイカー情報の読み込み.
     *
     * @param carView   マイカーの車イメージ
     */
    private void loadMyCarInfo(final ImageView carView, final SimpleToolChip myCarChip) {
        // ログインしていない場合はマイカー情報の更新をしない
        if (!activity.isLoggedIn()) {
            // Signed out: shows the image from loadImage, updates the bubble, clears the car cache
            // and tells NaviFragments there is no car, all without any network load.
            postImageUpdate(carView);
            bindMyCarChip(myCarChip);
            MyCarManager.INSTANCE.clearCache();
            NaviFragments.setMyCarInfo(false, null, null);
            return;
        }

        // tokenをロード
        final String token = activity.getAccessToken();

        // An empty token starts a login refresh. Its callbacks call loadMyCarInfo again, so the
        // method may run several times for a single bind.
        if ("".equals(token)) {
            // token無し
            CrashReporter.log("getMyCarInfo token empty");

            activity.refreshLogin(new YConnectListener() {
                @Override
                public void onYConnectActivityResult(int requestCode, int resultCode, Intent data) {
                    // Codes 200 and 201 retry only if the user is logged in by then. Code 202
                    // retries only when the result is 0; every 202 result also logs the failure
                    // message.
                    switch (requestCode) {
                        case 200:
                        case 201:
                            if (activity != null && activity.isLoggedIn()) {
                                loadMyCarInfo(carView, myCarChip);
                            }
                            break;

                        case 202:
                            switch (resultCode) {
                                case 0:
                                    DebugLog.writeWarning("refreshToken", "Refresh Success!");
                                    loadMyCarInfo(carView, myCarChip);
                                    DebugLog.writeInfo("refreshToken", "Invalid Token");
                                    break;

                                case 104:
                                    DebugLog.writeInfo("refreshToken", "Invalid Token");
                                    break;

                                default:
                                    break;
                            }

                            DebugLog.writeInfo("refreshToken", "Refresh Fail");
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onRequestUserInfo(String name) {
                }

                @Override
                public void onYConnectPostExecute(int successCode, String defaultMessage) {
                    // A success code of 0 from the post-execute callback retries as well,
                    // separately from the activity-result path.
                    if (successCode == 0) {
                        loadMyCarInfo(carView, myCarChip);
                    }
                }
            });
        } else {
            // With a token, the car list is loaded. The image and bubble are updated after every
            // successful load through the finally block.
            MyCarManager.INSTANCE.loadMyCar(token, new MyCarManager.MyCarListener() {

                @Override
                public void onLoaded(MyCarList result, GasolinePriceResponse gasolinePrice) {
                    try {
                        // Only exceptions thrown while posting are caught here. They route to
                        // onError, and the finally block still updates the image and bubble.
                        activity.runOnUiThread(() -> updateTopBottomSheet(token));
                    } catch (NullPointerException | IllegalStateException ex) {
                        onError();
                    } finally {
                        postImageUpdate(carView);
                        bindMyCarChip(myCarChip);
                    }
                }

                @Override
                public void onError() {
                    // On a load error only NaviFragments is updated, with a flag that is true
                    // whenever a token string exists; the car image stays as it is.
                    activity.runOnUiThread(() -> updateMyCarInfo(token));
                }

                private void updateMyCarInfo(String token) {
                    NaviFragments.setMyCarInfo(token != null, null, null);
                }

                private void updateTopBottomSheet(String token) {
                    NaviFragments.updateTopBottomSheetToken(token);
                }

            });
        }
    }

    @Subscribe
    public void onAdDataResult(InstanceCounterD event) {

    }

    /**
     * Returns null when the ad lacks either its info text or its opt-out URL. Otherwise it wraps
     * an AdInfoOverlayView in a FrameLayout, and the overlay opens links through openUrl.
     */
    private View createBannerView(Context context) {
        String imarkUrl = ad.getImarkText();
        String optoutUrl = ad.getImarkOptoutUrl();

        if (imarkUrl == null || optoutUrl == null) {
            return null;
        }

        AdInfoOverlayView overlayView = new AdInfoOverlayView(context, imarkUrl, optoutUrl, this::openUrl);

        FrameLayout container = new FrameLayout(context);

        overlayView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        container.addView(overlayView);

        return container;
    }

    /**
     * Opens the URL in a Custom Tab that shows the page title. It is pinned to the browser package
     * found by CustomTabsHelper when one exists and otherwise left to the system default. It does
     * nothing when there is no activity.
     */
    private void openUrl(String url) {
        if (activity == null) {
            return;
        }

        CustomTabsIntent intent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build();

        String targetChromePackage = CustomTabsHelper.findChromePackage(activity);
        if (!TextUtils.isEmpty(targetChromePackage)) {
            intent.intent.setPackage(targetChromePackage);
        }

        intent.launchUrl(activity, Uri.parse(url));
    }
}
