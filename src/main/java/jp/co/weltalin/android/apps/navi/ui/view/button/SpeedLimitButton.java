/*
 * Shows a non-clickable badge whose background image is picked from the latest guidance snapshot.
 * The settings flags are read once at construction from the navigation controller. Each snapshot
 * delivered through onInfoChanged goes through resolveImageResource, which tries an overspeed
 * warning, then a regulation notice, then an over-speed flag, then a speed limit value, and stops
 * at the first match. The button registers as a speed limit listener with MainActivity while
 * attached, and replays the appear animation only when the chosen image changes.
 */
package jp.co.weltalin.android.apps.navi.ui.view.button;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;

import app.navi.history.NaviController;

import app.navi.bridge.FlagState;

import settings.SpeedLimitSettings;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.map.LatLng;

/**
 * 速度規制表示ボタン
 */

public class SpeedLimitButton extends TouchFeedbackButton implements
        SpeedLimitListener {
    /**
     * These five flags are copied from SpeedLimitSettings only in the constructors, so later
     * setting changes do not reach an existing button. Each flag stays false when the controller
     * or its settings object is null.
     */
    private boolean speedLimitEnabled = false;
    private boolean showWarningSign = false;
    private boolean showRegulationSign = false;
    private boolean showOverSpeedSign = false;
    private boolean showSpeedLimitValue = false;

    /**
     * Resource id currently set as background; 0 means no background. onInfoChanged compares
     * against it to skip redundant redraws.
     */
    private int currentImageRes = 0;

    /**
     * Last snapshot passed to resolveImageResource, kept so getLastResourceId can resolve it
     * again; a null snapshot in onInfoChanged does not clear it.
     */
    private YNNaviWrapper.GuidanceSnapshot currentInfo = null;

    public SpeedLimitButton(Context context, AttributeSet attr) {
        super(context, attr);
        setClickable(false);
        setEnabled(false);

        initSpeedLimitPrefs();
    }

    public SpeedLimitButton(Context context) {
        super(context);
        setClickable(false);
        setEnabled(false);

        initSpeedLimitPrefs();
    }

    private void initSpeedLimitPrefs() {
        NaviController controller = NaviController.instance;
        if ( controller != null ) {
            SpeedLimitSettings settings = controller
                    .getSpeedLimitSettings();
            speedLimitEnabled = null != settings
                    && settings.isSpeedLimitEnabled();
            showWarningSign = null != settings && settings.isWarningSignEnabled();
            showRegulationSign = null != settings
                    && settings.isRegulationSignEnabled();
            showOverSpeedSign = null != settings
                    && settings.isOverSpeedSignEnabled();
            showSpeedLimitValue = null != settings
                    && settings.isSpeedLimitValueEnabled();
        } else {
            speedLimitEnabled = false;
            showWarningSign = false;
            showRegulationSign = false;
            showOverSpeedSign = false;
            showSpeedLimitValue = false;
        }
    }

    /**
     * Stores the snapshot first, even when speed limit display is off, then returns the first
     * applicable resource id in priority order, or 0 for none. Because of the short-circuit &&,
     * isOverLimit and shouldShowLimit run only when their flag is on. The map overlay side effects
     * in shouldShowLimit happen only when the warning did not match.
     */
    private int resolveImageResource(YNNaviWrapper.GuidanceSnapshot info) {
        currentInfo = info;

        // 速度規制表示が無効の場合は処理中断
        if ( !speedLimitEnabled ) {
            return 0;
        }

        // 1. 超過警告
        if ( showWarningSign && isOverLimit(info) ) {
            return 2131231978;
        }

        // 2. 規制予告
        if ( showRegulationSign && shouldShowLimit(info) ) {
            return 2131231979;
        }

        // A null condition ends the search here, because both the over-speed step and the value
        // step read it.
        FlagState condition = info.condition;
        if ( condition == null ) {
            return 0;
        }

        // 3. 超過
        if ( showOverSpeedSign && condition.flag ) {
            return 2131231994;
        }

        if ( !showSpeedLimitValue ) {
            return 0;
        }

        // 4. 速度規制実値
        int speedLimit = condition.code;

        // Only exact multiples of ten from 40 to 120 map to an image; for example code 60 returns
        // its fixed id, while 65 or 30 falls to default and yields 0.
        switch (speedLimit) {
        case 40:
            return 2131231988;
        case 50:
            return 2131231989;
        case 60:
            return 2131231990;
        case 70:
            return 2131231991;
        case 80:
            return 2131231992;
        case 90:
            return 2131231993;
        case 100:
            return 2131231981;
        case 110:
            return 2131231982;
        case 120:
            return 2131231983;
        default:
            break;
        }

        return 0;
    }

    private void setNewButtonImage(int resourceId) {
        setBackgroundResource(resourceId);
        currentImageRes = resourceId;
    }

    private boolean isCurrentImage(int resourceId) {
        return this.currentImageRes == resourceId;
    }

    /**
     * Loads the same animator resource as the touch release animation in TouchFeedbackButton,
     * inflated again on each call.
     */
    private void playAnimation() {
        AnimatorSet setAnim = (AnimatorSet) AnimatorInflater.loadAnimator(
                getContext(), 2130837505);
        setAnim.setTarget(this);
        setAnim.start();
    }

    /**
     * A repeated id returns early so the animation does not replay on every update. A null
     * snapshot clears the background without animating and stores 0, so a later snapshot that
     * resolves to 0 is skipped as well.
     */
    @Override
    public void onInfoChanged(YNNaviWrapper.GuidanceSnapshot info) {

        if ( info != null ) {
            int resourceId = resolveImageResource(info);

            if ( isCurrentImage(resourceId) ) {
                // 前と同じイメージなので処理中断
                return;
            }

            setNewButtonImage(resourceId);
            playAnimation();
        } else {
            setNewButtonImage(0);
        }
    }

    /**
     * Recomputes from the stored snapshot instead of returning currentImageRes, so the result can
     * differ if speed or activity state has changed since. It can also trigger the activity side
     * effects in shouldShowLimit again.
     */
    public int getLastResourceId() {
        if ( currentInfo != null ) {
            return resolveImageResource(currentInfo);
        } else {
            return 0;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Touch animation is turned off before registering. Registration is skipped when the
        // context is not a MainActivity, which leaves the button without updates.
        disableTouchAnimation();
        if ( getMainActivity() != null ) {
            getMainActivity().registerSpeedLimitListener(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);

        // Mirrors the registration made on attach so the activity stops calling a detached view.
        if ( getMainActivity() != null ) {
            getMainActivity().unregisterSpeedLimitListener(this);
        }

        super.onDetachedFromWindow();
    }

    /**
     * 超過警告を表示するか判定する。
     */
    public boolean isOverLimit(YNNaviWrapper.GuidanceSnapshot info) {

        // 引数チェック。必要な情報がない場合。
        if ( info == null || info.firstSegment == null
                || info.currentPoint == null ) {
            return false;
        }

        // 未設定(-1)の場合は対象外。
        int distance = info.firstSegment.linkIndex;
        // The first segment's linkIndex serves as the distance, and only -1 is treated as unset,
        // so any other negative value passes the threshold check below; e.g. 150 gives true and
        // 201 gives false.
        if ( distance == -1 ) {
            return false;
        }

        // ガイドポイントのフラグが立っている場合は対象外。
        if ( info.currentPoint.flag ) {
            return false;
        }

        // 閾値以内かチェック。
        return distance <= 200 ? true : false;
    }

    /**
     * 規制予告を表示するか判定する。
     */
    public boolean shouldShowLimit(YNNaviWrapper.GuidanceSnapshot info) {
        // Besides deciding, this updates MainActivity's route overlay depending on how the current
        // position relates to the last segment.
        if ( info == null || info.lastSegment == null ) {
            return false;
        }

        MainActivity activity = getMainActivity();
        if ( activity == null ) {
            return false;
        }

        // A missing position, matching coordinates, or a positive linkIndex each continue to the
        // checks below after updating the activity. Only a differing position with linkIndex 0 or
        // less returns false here.
        LatLng latLng = activity.getCurrentLatLng();
        if ( latLng == null ) {
            activity.updateGuidanceInfo(info);
            activity.setRouteOverlayActive(false);
        } else if ( info.lastSegment.latitude == latLng.latitude
                && info.lastSegment.longitude == latLng.longitude ) {
            // 現在地とLastSegmentの緯度・経度が一致する場合
            activity.setRouteOverlayActive(false);
        } else if ( info.lastSegment.linkIndex > 0 ) {
            // 案内情報を更新して再描画する
            activity.updateGuidanceInfo(info);
            activity.redrawRouteOverlay();
        } else {
            return false;
        }

        YNNaviWrapper.GuidePoint2 gp = info.currentPoint;

        if ( gp == null || gp.flag ) {
            return false;
        }

        // The map's current speed is compared against a fixed threshold, and the notice is hidden
        // at or above it.
        double speed = MapFacade.getSpeed();

        // 速度が閾値以上の場合は表示しない
        if ( speed >= 11.11111111111111 ) {
            return false;
        }

        // Example: linkIndex 45, readiness reported and a speed below the threshold give true,
        // while linkIndex 61 gives false.
        if ( activity.isSpeedLimitReady() && info.lastSegment.linkIndex <= 60 ) {
            return true;
        } else {
            return false;
        }
    }
}
