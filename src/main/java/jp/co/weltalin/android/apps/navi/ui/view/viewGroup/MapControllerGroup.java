/*
 * Creates the map's overlay controls as children of this RelativeLayout and positions them.
 * Whether each control exists, and its size, anchor and margins, depend on the current fragment
 * type, screen orientation, the tablet check, the tab bar state and fullscreen mode. The
 * constructor calls one factory per control and adds only the views that come back non-null, so
 * every later use null-checks the fields. While attached to a window, the group handles
 * BottomNavigationEvent on the main thread and NavigationHub notifications; both paths call
 * updateLayoutMargins, which repeats the factories' margin tables, and the event path then runs
 * updateVisibility. Registration happens in onAttachedToWindow and is undone in
 * onDetachedFromWindow.
 */
package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import app.ui.BottomNavigationEvent;
import app.ui.NavigationHub;
import androidx.core.content.ContextCompat;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.view.button.SpeedLimitButton;
import jp.co.weltalin.android.apps.navi.ui.view.button.VicsButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.CompassImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.DriveModeImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.EnableTrackingImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.FullscreenResetImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchMapDimensionImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageView.MapboxInfoImageView;
import jp.co.weltalin.android.apps.navi.utility.SystemUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The set of children is fixed once the constructor finishes; later code only edits margins and
 * visibility and never adds or removes a view. Each child field holds what its factory returned,
 * or null when that control does not apply to the fragment type present at construction.
 */
public class MapControllerGroup extends ActivityAwareRelativeLayout implements Observer {

    /**
     * Each child field stays null when its factory returns null; all of them stay null when
     * isInEditMode() is true, because the constructor returns before any factory runs.
     */
    private CompassImageButton compassButton = null;
    private VicsButton vicsButton = null;
    private ViewGroup infoGroup = null;
    private SwitchMapDimensionImageButton switchDimensionButton = null;
    private EnableTrackingImageButton trackingButton = null;
    private SpeedLimitButton speedLimitButton = null;
    private DriveModeImageButton mapModeButton = null;

    /**
     * Created only for NORMAL_DRIVE and NORMAL_READ_MAP. It is hidden exactly while the tab bar is
     * hidden, and shown again with savedLayoutParams.
     */
    private NaviButtonRelativeLayout trafficInfoView;

    private MapboxInfoImageView mapboxInfoView;
    /**
     * createBannerImageView never returns null, so this field is set whenever the constructor gets
     * past edit mode; onEvent dereferences it without a check.
     */
    private FullscreenResetImageButton bannerImageView;
    /**
     * The same params object that createTrafficInfoView gave trafficInfoView, not a copy. As long
     * as the view keeps that object, margin edits made through trafficInfoView.getLayoutParams()
     * in updateLayoutMargins are also visible here. Null when no traffic view exists, and
     * updateVisibility reads it only when trafficInfoView is non-null.
     */
    private LayoutParams savedLayoutParams;

    public MapControllerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the group stays empty: no factory runs, so no activity lookups or
        // dimension reads happen there.
        if(isInEditMode()) {
            return;
        }

        // Children are added in this order, and a ViewGroup draws its children in index order by
        // default, so where views overlap, later ones such as the banner added last draw above
        // earlier ones.
        compassButton = createCompassButton(context);
        if (compassButton != null) {
            addView(compassButton);
        }

        vicsButton = createVicsButton(context);
        if (vicsButton != null) {
            addView(vicsButton);
        }

        infoGroup = createInfoGroup(context);
        if (infoGroup != null) {
            addView(infoGroup);
        }

        switchDimensionButton = createSwitchDimensionButton(context);
        if (switchDimensionButton != null) {
            addView(switchDimensionButton);
        }

        trackingButton = createTrackingButton(context);
        if (trackingButton != null) {
            addView(trackingButton);
        }

        speedLimitButton = createSpeedLimitButton(context);
        if (speedLimitButton != null) {
            addView(speedLimitButton);
        }

        trafficInfoView = createTrafficInfoView(context);
        if (trafficInfoView != null) {
            addView(trafficInfoView);
        }

        mapModeButton = createMapModeButton(context);
        if (mapModeButton != null) {
            addView(mapModeButton);
        }

        mapboxInfoView = createMapboxInfoView(context);
        if (mapboxInfoView != null) {
            addView(mapboxInfoView);
        }

        bannerImageView = createBannerImageView(context);
        if (bannerImageView != null) {
            addView(bannerImageView);
        }

        //TabBarの表示状態に応じて、コントローラーの表示状態を変更する
        if(getMainActivity() != null) {
            // Applies the initial tab bar state once, after all children exist, because
            // updateVisibility touches trafficInfoView and infoGroup and reads savedLayoutParams,
            // which createTrafficInfoView has just set.
            updateVisibility(getMainActivity().isTabBarHidden());
        }
    }

    /**
     * Hides trafficInfoView exactly when the tab bar is hidden. On phones it sets infoGroup from
     * the orientation. Tablets leave infoGroup's visibility unchanged, as does any orientation
     * that is neither portrait nor landscape.
     */
    private void updateVisibility(boolean tabBarHidden) {
        int visibility = tabBarHidden ? GONE : VISIBLE;

        if(trafficInfoView != null) {
            // Before showing the view, savedLayoutParams is installed again. setLayoutParams
            // requests a new layout, so margins that updateLayoutMargins edited in place on that
            // same object are applied.
            if(visibility != GONE) {
                // 保存しておいたレイアウトパラメータを復元する。
                trafficInfoView.setLayoutParams(savedLayoutParams);
            }
            trafficInfoView.setVisibility(visibility);
        }

        if (infoGroup != null) {
            if (!SystemUtils.isTablet(getContext())) {

                // Example on a phone: portrait always shows the group. In landscape with the tab
                // bar shown and fullscreen off, the group is hidden; a hidden tab bar or
                // fullscreen mode shows it.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    infoGroup.setVisibility(VISIBLE);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (tabBarHidden || getMainActivity().isFullscreenMode()) {
                        infoGroup.setVisibility(VISIBLE);
                    } else {
                        infoGroup.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns null only for a null context. Otherwise it anchors the compass to the top-left
     * corner, with a fixed top margin and a left margin chosen from the fragment type and
     * orientation.
     */
    private CompassImageButton createCompassButton(Context context) {

        if (context == null) {
            return null;
        }

        CompassImageButton compass = new CompassImageButton(context);
        LayoutParams compassParams = new LayoutParams(
                getResources().getDimensionPixelSize(2131165348),
                getResources().getDimensionPixelSize(2131165342));
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int top = getResources().getDimensionPixelSize(2131165346);
        int left = 0;
        UIFragmentManager.UIFragmentType currentFragmentType = getMainActivity().getCurrentFragmentType();
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only landscape in NORMAL_DRIVE or NORMAL_READ_MAP uses the separate left margin.
        // Portrait in those types, and every orientation in the other types, share a single value;
        // NAVI_READ_MAP in landscape, for example, gets the portrait value.
        if (currentFragmentType == UIFragmentManager.UIFragmentType.NORMAL_DRIVE
                || currentFragmentType == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP) {
            if (isLandscape) {
                left = getResources().getDimensionPixelSize(2131165343);
            } else {
                left = getResources().getDimensionPixelSize(2131165344);
            }
        } else {
            left = getResources().getDimensionPixelSize(2131165344);
        }
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        compassParams.setMargins(left, top, 0, 0);
        compass.setLayoutParams(compassParams);
        compass.setBackgroundResource(2131231035);
        compass.setImageResource(2131231033);
        compass.setPadding(0, 0, 0, 0);
        compass .setId(2131296682);
        return compass;
    }

    /**
     * Skips the button when an activity exists and its fragment type is neither NORMAL_DRIVE nor
     * NORMAL_READ_MAP; with no activity it is still built. The button is centred horizontally at
     * the bottom, and its bottom margin comes from the same dimension resource that the
     * switch-dimension button uses for its tablet cases.
     */
    private DriveModeImageButton createMapModeButton(Context context) {
        if(getMainActivity() != null && (getMainActivity().getCurrentFragmentType() != UIFragmentManager.UIFragmentType.NORMAL_DRIVE
                && getMainActivity().getCurrentFragmentType() != UIFragmentManager.UIFragmentType.NORMAL_READ_MAP)) {
            return null;
        }

        if (context == null) {
            return null;
        }

        DriveModeImageButton mapModeButton = new DriveModeImageButton(context, null);
        // Sets the image before the button is first shown; refreshMapModeButton repeats this call
        // later on demand.
        mapModeButton.refreshImage();

        LayoutParams paramsMapModeButton = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paramsMapModeButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsMapModeButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int bottomMargin;
        bottomMargin = getResources().getDimensionPixelSize(2131166874);

        paramsMapModeButton.setMargins(0, 0, 0, bottomMargin);
        mapModeButton.setLayoutParams(paramsMapModeButton);
        // Removing the background and zeroing the padding make the wrap_content bounds equal the
        // image alone.
        mapModeButton.setBackgroundDrawable(null);
        mapModeButton.setPadding(0, 0, 0, 0);

        return mapModeButton;
    }

    /**
     * Builds the button only for NORMAL_READ_MAP or NAVI_READ_MAP. When no activity is available,
     * the type defaults to NORMAL_READ_MAP, so the button is still built and that default drives
     * the margin choice below.
     */
    private EnableTrackingImageButton createTrackingButton(Context context) {
        UIFragmentManager.UIFragmentType fragmentType = UIFragmentManager.UIFragmentType.NORMAL_READ_MAP;
        if(getMainActivity() != null) {
            fragmentType = getMainActivity().getCurrentFragmentType();
            if(fragmentType != UIFragmentManager.UIFragmentType.NORMAL_READ_MAP
                    && fragmentType != UIFragmentManager.UIFragmentType.NAVI_READ_MAP) {
                return null;
            }
        }

        if (context == null) {
            return null;
        }

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        EnableTrackingImageButton trackingButton = new EnableTrackingImageButton(context);
        LayoutParams paramsTrackingButton = new LayoutParams(
                getResources().getDimensionPixelSize(2131166929),
                getResources().getDimensionPixelSize(2131166926));
        paramsTrackingButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int bottom;
        int right;

        // Margin table, calling the tablet values pair A. Tablets use A, and phone landscape has
        // its own pair. Phone portrait uses A when the tab bar is hidden. With the tab bar shown,
        // NORMAL_READ_MAP gets a separate bottom margin with A's right margin, and NAVI_READ_MAP
        // gets A. Example: phone, portrait, tab bar shown, NAVI_READ_MAP reaches the last else and
        // gets A.
        if(SystemUtils.isTablet(getContext())) {
            bottom = getResources().getDimensionPixelSize(2131166924);
            right = getResources().getDimensionPixelSize(2131166928);
        } else {
            if (isLandscape) {
                bottom = getResources().getDimensionPixelSize(2131166923);
                right = getResources().getDimensionPixelSize(2131166927);

            } else {
                if(getMainActivity().isTabBarHidden()
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bottom = getResources().getDimensionPixelSize(2131166924);
                    right = getResources().getDimensionPixelSize(2131166928);
                } else {
                    if (fragmentType == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP) {
                        bottom = getResources().getDimensionPixelSize(2131166925);
                        right = getResources().getDimensionPixelSize(2131166928);
                    } else {
                        bottom = getResources().getDimensionPixelSize(2131166924);
                        right = getResources().getDimensionPixelSize(2131166928);
                    }
                }
            }
        }

        paramsTrackingButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        trackingButton.setId(2131296904);
        // Because of ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, these margins are measured from
        // the parent's bottom-right corner; updateLayoutMargins later recomputes the same right
        // and bottom values for the current tab bar state.
        paramsTrackingButton.setMargins(0, 0, right, bottom);
        trackingButton.setLayoutParams(paramsTrackingButton);
        trackingButton.setBackgroundDrawable(null);
        trackingButton.setImageResource(2131230956);
        trackingButton.setPadding(0, 0, 0, 0);

        return trackingButton;
    }


    // 定位置は下部。
    private FullscreenResetImageButton createBannerImageView(Context context) {
        // Unlike the other factories it has no null checks and always returns a view, which keeps
        // bannerImageView non-null for onEvent.
        FullscreenResetImageButton fullscreenResetImageButton = new FullscreenResetImageButton(context);
        int portHeight = 0;
        int portWidth = 0;

        // Width and height come from the portrait or the landscape dimensions. Any other
        // orientation value leaves both at 0, which gives a view with an exact size of zero
        // pixels.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portWidth = getResources().getDimensionPixelSize(2131165614);
            portHeight = getResources().getDimensionPixelSize(2131165612);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portWidth = getResources().getDimensionPixelSize(2131165613);
            portHeight = getResources().getDimensionPixelSize(2131165611);
        }
        final LayoutParams layoutParams = new LayoutParams(portWidth, portHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenResetImageButton.setImageDrawable(ContextCompat.getDrawable(context, 2131230935));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreenResetImageButton.setImageDrawable(ContextCompat.getDrawable(context, 2131230934));
        }

        // A fixed 4 dp gap above the parent's bottom edge, converted to pixels for the current
        // display by UiUtils.dpToPx.
        layoutParams.setMargins(
                0, 0, 0,
                UiUtils.dpToPx(4.0F, context));
        fullscreenResetImageButton.setLayoutParams(layoutParams);
        fullscreenResetImageButton.setBackgroundDrawable(null);
        // CENTER_CROP scales the drawable to cover the fixed bounds while keeping its aspect
        // ratio, and crops whatever falls outside.
        fullscreenResetImageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The initial visibility follows fullscreen mode. After the first BottomNavigationEvent it
        // follows the tab bar instead, through onEvent.
        if (getMainActivity().isFullscreenMode()) {
            fullscreenResetImageButton.setVisibility(VISIBLE);
        } else {

            fullscreenResetImageButton.setVisibility(GONE);
        }

        return fullscreenResetImageButton;
    }

    /**
     * Returns null when no activity is available. Otherwise it takes the width and height from the
     * layout params that the new MapboxInfoImageView carries and copies them into RelativeLayout
     * params, so that alignment rules can be added.
     */
    private MapboxInfoImageView createMapboxInfoView(Context context) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return null;
        }

        MapboxInfoImageView infoView = new MapboxInfoImageView(context);
        ViewGroup.LayoutParams originalParams = infoView.getLayoutParams();
        LayoutParams params = new LayoutParams(originalParams.width, originalParams.height);
        UIFragmentManager.UIFragmentType fragmentType = activity.getCurrentFragmentType();

        // With the tab bar hidden there is one bottom margin, whatever the type or orientation. In
        // landscape with the tab bar shown, the four listed types get a fullscreen or
        // non-fullscreen margin. In portrait, only the NORMAL types get such a pair, and the NAVI
        // types are bottom-left with no margin. Types not listed get no rules at all, so the view
        // stays at the parent's top-left corner.
        if (getMainActivity().isTabBarHidden()) { // タブバー非表示のモード
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(2131165973));
        } else {
            // 横モード
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switch (fragmentType) {
                    case NORMAL_DRIVE:
                    case NAVI_ARRIVED:
                    case NORMAL_READ_MAP:
                    case NAVI_READ_MAP:
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        if (activity.isFullscreenMode()) {
                            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(2131165976));
                        } else {
                            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(2131165975));
                        }
                        break;
                }
            } else {
                // 縦モード
                switch (fragmentType) {
                    case NORMAL_DRIVE:
                    case NORMAL_READ_MAP:
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        if (activity.isFullscreenMode()) {
                            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(2131165978));
                        } else {
                            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(2131165977));
                        }
                        break;
                    case NAVI_ARRIVED:
                    case NAVI_READ_MAP:
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                }
            }
        }

        infoView.setLayoutParams(params);
        return infoView;
    }

    /**
     * Returns null when there is no activity or context, and for every type other than
     * NORMAL_DRIVE and NORMAL_READ_MAP. The view sits at the bottom-left with a zero left margin;
     * its bottom margin depends on the orientation and, in portrait only, on the tab bar.
     */
    private NaviButtonRelativeLayout createTrafficInfoView(Context context) {
        if(getMainActivity() == null || context == null) {
            return null;
        }
        UIFragmentManager.UIFragmentType fragmentType = getMainActivity().getCurrentFragmentType();
        if(fragmentType != UIFragmentManager.UIFragmentType.NORMAL_DRIVE
                && fragmentType != UIFragmentManager.UIFragmentType.NORMAL_READ_MAP) {
            return null;
        }

        NaviButtonRelativeLayout trafficInfoView = new NaviButtonRelativeLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int bottom;
        int left = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottom = getResources().getDimensionPixelSize(2131166552);

        } else {
            if (getMainActivity().isTabBarHidden()) {
                bottom = getResources().getDimensionPixelSize(2131166553);
            } else {
                bottom = getResources().getDimensionPixelSize(2131166554);
            }
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(left, 0, 0, bottom);

        // レイアウトパラメータはあとで使い回すので保存しておく。
        savedLayoutParams = params;
        // Because the object itself is stored, updateVisibility later installs the params object
        // that updateLayoutMargins has edited, not a snapshot of the values set here.
        trafficInfoView.setLayoutParams(params);
        return trafficInfoView;
    }


    /**
     * Only a null context suppresses this button, so it exists for every fragment type. It is
     * anchored top-right with margins chosen by orientation alone, and setBackgroundResource(0)
     * clears any background.
     */
    private SpeedLimitButton createSpeedLimitButton(Context context) {
        if (context == null) {
            return null;
        }

        SpeedLimitButton speedLimitButton = new SpeedLimitButton(context);
        LayoutParams params = new LayoutParams(
                getResources().getDimensionPixelSize(2131166849),
                getResources().getDimensionPixelSize(2131166844));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int top;
        int right;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            top = getResources().getDimensionPixelSize(2131166847);
            right = getResources().getDimensionPixelSize(2131166845);
        } else {
            top = getResources().getDimensionPixelSize(2131166848);
            right = getResources().getDimensionPixelSize(2131166846);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, top, right, 0);
        speedLimitButton.setLayoutParams(params);
        speedLimitButton.setBackgroundResource(0);
        speedLimitButton.setId(2131297376);
        return speedLimitButton;
    }

    /**
     * Built only for NORMAL_DRIVE and NAVI_ARRIVED, and only when an activity and a context exist.
     * Tablets, and phone portrait with the tab bar hidden, share one pair, while phone landscape
     * has its own pair. In phone portrait with the tab bar shown, NORMAL_DRIVE gets a separate
     * bottom margin and NAVI_ARRIVED gets the shared pair.
     */
    private SwitchMapDimensionImageButton createSwitchDimensionButton(Context context) {
        if(getMainActivity() == null || context == null) {
            return null;
        }
        UIFragmentManager.UIFragmentType fragmentType = getMainActivity().getCurrentFragmentType();
        if(fragmentType != UIFragmentManager.UIFragmentType.NORMAL_DRIVE
                && fragmentType != UIFragmentManager.UIFragmentType.NAVI_ARRIVED) {
            return null;
        }

        SwitchMapDimensionImageButton switch3dImageButton = new SwitchMapDimensionImageButton(context);
        LayoutParams params = new LayoutParams(
                getResources().getDimensionPixelSize(2131166879),
                getResources().getDimensionPixelSize(2131166876));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int bottom;
        int right;

        if(SystemUtils.isTablet(getContext())) {
            bottom = getResources().getDimensionPixelSize(2131166874);
            right = getResources().getDimensionPixelSize(2131166878);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bottom = getResources().getDimensionPixelSize(2131166873);
                right = getResources().getDimensionPixelSize(2131166877);

            } else {
                if(getMainActivity().isTabBarHidden()
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bottom = getResources().getDimensionPixelSize(2131166874);
                    right = getResources().getDimensionPixelSize(2131166878);
                } else {
                    if (fragmentType == UIFragmentManager.UIFragmentType.NAVI_ARRIVED) {
                        bottom = getResources().getDimensionPixelSize(2131166874);
                        right = getResources().getDimensionPixelSize(2131166878);
                    } else {
                        bottom = getResources().getDimensionPixelSize(2131166875);
                        right = getResources().getDimensionPixelSize(2131166878);
                    }
                }
            }
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        switch3dImageButton.setId(2131298065);
        params.setMargins(0,0,right,bottom);
        switch3dImageButton.setLayoutParams(params);
        switch3dImageButton.setBackgroundDrawable(null);
        switch3dImageButton.setPadding(0, 0, 0, 0);

        return switch3dImageButton;
    }

    /**
     * Created for every fragment type as long as there is a context, and anchored top-right with
     * margins that depend on orientation.
     */
    private VicsButton createVicsButton(Context context) {
        if (context == null) {
            return null;
        }

        VicsButton vicsButton = new VicsButton(context);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int top;
        int right;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            top = getResources().getDimensionPixelSize(2131166956);
            right = getResources().getDimensionPixelSize(2131166953);
        } else {
            top = getResources().getDimensionPixelSize(2131166957);
            right = getResources().getDimensionPixelSize(2131166954);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, top, right, 0);

        // These overwrite the WRAP_CONTENT values passed to the constructor, so the button always
        // has a fixed size.
        params.width = getResources().getDimensionPixelSize(2131166959);
        params.height = getResources().getDimensionPixelSize(2131166952);

        vicsButton.setLayoutParams(params);
        vicsButton.setBackgroundResource(2131231075);
        int paddingTop = getResources().getDimensionPixelSize(2131166958);
        vicsButton.setPadding(0, paddingTop, 0, 0);
        vicsButton.setTextColor(getResources().getColor(2131100367));
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels; a scaled
        // unit such as sp would convert the value a second time.
        vicsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131166955));
        vicsButton.setId(2131296683);
        return vicsButton;
    }

    /**
     * Inflation needs an Activity's LayoutInflater, so any other kind of context returns null and
     * no info group is created. Without an activity, the fragment type defaults to
     * NORMAL_READ_MAP.
     */
    private ViewGroup createInfoGroup(Context context) {
        UIFragmentManager.UIFragmentType fragmentType = UIFragmentManager.UIFragmentType.NORMAL_READ_MAP;
        if(getMainActivity() != null) {
            fragmentType = getMainActivity().getCurrentFragmentType();
        }
        if (context instanceof Activity) {
            // Inflating with a null root drops the layout attributes of the inflated root element,
            // so new RelativeLayout params are built and set below.
            ViewGroup info = (ViewGroup) ((Activity)context).getLayoutInflater().inflate(2131493284, null);
            LayoutParams params = new LayoutParams(
                    getResources().getDimensionPixelSize(2131166983),
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int bottom;
            int right;

            // Tablets, phone portrait with the tab bar hidden, and phone portrait with a NAVI type
            // share one pair, and phone landscape has its own pair. Phone portrait with the tab
            // bar shown and a NORMAL type uses a separate bottom margin with the shared right
            // margin; NAVI_ARRIVED in that case gets the shared pair.
            if(SystemUtils.isTablet(getContext())) {
                bottom = getResources().getDimensionPixelSize(2131166980);
                right = getResources().getDimensionPixelSize(2131166982);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bottom = getResources().getDimensionPixelSize(2131166977);
                    right = getResources().getDimensionPixelSize(2131166981);

                } else {
                    if(getMainActivity().isTabBarHidden()
                            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        bottom = getResources().getDimensionPixelSize(2131166980);
                        right = getResources().getDimensionPixelSize(2131166982);
                    } else {
                        if (fragmentType == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP || fragmentType == UIFragmentManager.UIFragmentType.NORMAL_DRIVE) {
                            bottom = getResources().getDimensionPixelSize(2131166978);
                            right = getResources().getDimensionPixelSize(2131166982);
                        } else {
                            bottom = getResources().getDimensionPixelSize(2131166980);
                            right = getResources().getDimensionPixelSize(2131166982);
                        }
                    }
                }
            }


            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, right, bottom);
            info.setId(2131298286);
            info.setLayoutParams(params);
            info.setPadding(0, 0, 0, 0);
            return info;
        }
        return null;
    }

    /**
     * Recomputes the margins of the bottom-anchored children for the given tab bar state and skips
     * any child that was not created. The flag comes from the caller: onEvent passes the event's
     * value and update passes the activity's. Each block repeats the table of the matching
     * factory, so a change to one table has to be made in both places.
     */
    private void updateLayoutMargins(boolean tabBarHidden) {
        int visibility = tabBarHidden ? GONE : VISIBLE;
        if(mapboxInfoView != null) {
            // Only the bottom margin is changed here. The alignment rules set in
            // createMapboxInfoView stay as they were. The margin follows the same table as
            // createMapboxInfoView.
            LayoutParams oldParams = (LayoutParams) mapboxInfoView.getLayoutParams();
            MainActivity activity = getMainActivity();
            UIFragmentManager.UIFragmentType infoType = activity.getCurrentFragmentType();
            // normalType and naviType together cover the four types the factory's switch handles.
            // Any other type falls through every branch and gets a margin of 0 unless the tab bar
            // is hidden.
            boolean normalType = infoType == UIFragmentManager.UIFragmentType.NORMAL_DRIVE
                    || infoType == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP;
            boolean naviType = infoType == UIFragmentManager.UIFragmentType.NAVI_ARRIVED
                    || infoType == UIFragmentManager.UIFragmentType.NAVI_READ_MAP;
            int margin = 0;
            if (tabBarHidden) {
                margin = getResources().getDimensionPixelSize(2131165973);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (normalType || naviType) {
                    margin = activity.isFullscreenMode() ?
                            getResources().getDimensionPixelSize(2131165976) :
                            getResources().getDimensionPixelSize(2131165975);
                }
            } else if (normalType) {
                margin = activity.isFullscreenMode() ?
                        getResources().getDimensionPixelSize(2131165978) :
                        getResources().getDimensionPixelSize(2131165977);
            }
            oldParams.setMargins(0, 0, 0, margin);
        }

        // Defaults to NORMAL_READ_MAP when there is no activity, the same default that
        // createTrackingButton and createInfoGroup use.
        UIFragmentManager.UIFragmentType fragmentType = UIFragmentManager.UIFragmentType.NORMAL_READ_MAP;
        if(getMainActivity() != null) {
            fragmentType = getMainActivity().getCurrentFragmentType();
        }
        if(trafficInfoView != null) {
            // Margins are recomputed only when the view is about to be shown, so a hidden traffic
            // view keeps its previous margins. The left margin is written as 0, the value the
            // factory used.
            if(visibility != GONE) {
                LayoutParams oldParams = (LayoutParams) trafficInfoView.getLayoutParams();
                int bottom;

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bottom = getResources().getDimensionPixelSize(2131166552);
                } else {
                    bottom = tabBarHidden ? getResources().getDimensionPixelSize(2131166553) : getResources().getDimensionPixelSize(2131166554);
                }
                oldParams.setMargins(0, 0, 0, bottom);
            }
            trafficInfoView.setVisibility(visibility);
        }

        // Same table as createSwitchDimensionButton, but with tabBarHidden from the caller.
        // setLayoutParams installs the edited object again, which requests a new layout.
        if (switchDimensionButton != null) {
            LayoutParams oldParams = (LayoutParams) switchDimensionButton.getLayoutParams();
            int bottom;
            int right;

            if(SystemUtils.isTablet(getContext())) {
                bottom = getResources().getDimensionPixelSize(2131166874);
                right = getResources().getDimensionPixelSize(2131166878);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bottom = getResources().getDimensionPixelSize(2131166873);
                    right = getResources().getDimensionPixelSize(2131166877);
                } else {
                    if (tabBarHidden && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        bottom = getResources().getDimensionPixelSize(2131166874);
                        right = getResources().getDimensionPixelSize(2131166878);
                    } else {
                        if (fragmentType == UIFragmentManager.UIFragmentType.NAVI_ARRIVED) {
                            bottom = getResources().getDimensionPixelSize(2131166874);
                            right = getResources().getDimensionPixelSize(2131166878);
                        } else {
                            bottom = getResources().getDimensionPixelSize(2131166875);
                            right = getResources().getDimensionPixelSize(2131166878);
                        }
                    }
                }
            }

            oldParams.setMargins(0, 0, right, bottom);
            switchDimensionButton.setLayoutParams(oldParams);
        }
        if (infoGroup != null) {
            // Same table as createInfoGroup, with tabBarHidden from the caller in place of the
            // activity's flag.
            LayoutParams oldParams = (LayoutParams) infoGroup.getLayoutParams();
            int bottom;
            int right;

            if(SystemUtils.isTablet(getContext())) {
                bottom = getResources().getDimensionPixelSize(2131166980);
                right = getResources().getDimensionPixelSize(2131166982);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bottom = getResources().getDimensionPixelSize(2131166977);
                    right = getResources().getDimensionPixelSize(2131166981);
                    // In phone landscape the group is hidden while the tab bar shows outside
                    // fullscreen mode. It is never made visible here; updateVisibility, called
                    // after this in onEvent, does that.
                    if (!tabBarHidden && !getMainActivity().isFullscreenMode()) {
                        infoGroup.setVisibility(GONE);
                    }
                } else {
                    if (tabBarHidden && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        bottom = getResources().getDimensionPixelSize(2131166980);
                        right = getResources().getDimensionPixelSize(2131166982);
                    } else {
                        if (fragmentType == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP || fragmentType == UIFragmentManager.UIFragmentType.NORMAL_DRIVE) {
                            bottom = getResources().getDimensionPixelSize(2131166978);
                            right = getResources().getDimensionPixelSize(2131166982);
                        } else {
                            bottom = getResources().getDimensionPixelSize(2131166980);
                            right = getResources().getDimensionPixelSize(2131166982);
                        }
                    }
                }
            }

            oldParams.setMargins(0, 0, right, bottom);
            infoGroup.setLayoutParams(oldParams);
        }
        // Same table as createTrackingButton; the new margins are written into the button's
        // existing params object in place.
        if (trackingButton != null) {
            LayoutParams oldParams = (LayoutParams) trackingButton.getLayoutParams();
            int bottom;
            int right;

            if(SystemUtils.isTablet(getContext())) {
                bottom = getResources().getDimensionPixelSize(2131166924);
                right = getResources().getDimensionPixelSize(2131166928);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bottom = getResources().getDimensionPixelSize(2131166923);
                    right = getResources().getDimensionPixelSize(2131166927);
                } else {
                    if (tabBarHidden && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        bottom = getResources().getDimensionPixelSize(2131166924);
                        right = getResources().getDimensionPixelSize(2131166928);
                    } else {
                        if (fragmentType == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP) {
                            bottom = getResources().getDimensionPixelSize(2131166925);
                            right = getResources().getDimensionPixelSize(2131166928);
                        } else {
                            bottom = getResources().getDimensionPixelSize(2131166924);
                            right = getResources().getDimensionPixelSize(2131166928);
                        }
                    }
                }
            }

            oldParams.setMargins(0, 0, right, bottom);
        }
    }

    /**
     * Does nothing when the map mode button was not created for the fragment type present at
     * construction.
     */
    public void refreshMapModeButton() {
        if (mapModeButton != null) {
            mapModeButton.refreshImage();
        }
    }

    /**
     * Does nothing when the switch-dimension button was not created, which happens for every type
     * except NORMAL_DRIVE and NAVI_ARRIVED.
     */
    public void refreshSwitchDimensionButton() {
        if (switchDimensionButton != null) {
            switchDimensionButton.refreshDimension();
        }
    }

    /**
     * Observer and EventBus registration are tied to window attachment, so the group receives no
     * updates while it is detached. Each registration here is undone in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NavigationHub.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NavigationHub.getInstance().deleteObserver(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, where the view changes below have to happen. A hidden tab bar shows
     * the banner and hides trafficInfoView, and a shown tab bar does the opposite.
     * updateLayoutMargins runs before updateVisibility, so infoGroup's final visibility comes from
     * updateVisibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomNavigationEvent e) {
        if (e.getHidden()) {
            bannerImageView.setVisibility(VISIBLE);
            updateLayoutMargins(true);
            updateVisibility(true);
        } else {
            bannerImageView.setVisibility(GONE);
            updateLayoutMargins(false);
            updateVisibility(false);
        }
    }

    /**
     * Notifications from any other Observable are ignored. NavigationHub notifications recompute
     * margins using the activity's current tab bar flag but never call updateVisibility. On this
     * path infoGroup in phone landscape can only be hidden; it is shown again only through
     * onEvent.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof NavigationHub && getMainActivity() != null) {
            updateLayoutMargins(getMainActivity().isTabBarHidden());
        }
    }
}
