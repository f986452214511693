/*
 * Draws a row of lane icons, then a distance label, for the upcoming guide point, and rebuilds it
 * from each NaviStateHub route-status snapshot. updateGuide tries the snapshot's endInfo first and
 * falls back to currentPoint. When isGuideChanged reports no change, updateDistanceInfo only
 * rewrites the distance text; otherwise it clears the row and adds one icon per lane.
 * getLaneIconRes reduces each lane's direction flags to a laneIconMap key. guidePoint and
 * nightMode keep what was last drawn for comparison with the next snapshot.
 */
package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import app.navi.NaviStateHub;
import app.observable.ObjectObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.GeoUtils;
import jp.co.weltalin.android.apps.navi.utility.ScreenUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class LaneInfoGroup extends ActivityAwareLinearLayout implements Observer {

    /**
     * Maps a combined direction key to a drawable id. It is filled in the constructor and stays
     * empty in the layout editor; SparseIntArray.get returns 0 for an absent key.
     */
    final SparseIntArray laneIconMap = new SparseIntArray(39);
    /**
     * Groups summed by getLaneIconRes: any group sharing at least one bit with a lane's direction
     * is added whole to the key.
     */
    private static final int[] laneFlagBits = new int[] {
        1, 6144, 57344, 48, 14, 192, 1536
    };

    private TextView distanceView = null;
    /**
     * Guide point last drawn, compared by isGuideChanged; null while the row is hidden.
     */
    private YNNaviWrapper.GuidePoint2 guidePoint = null;
    /**
     * Night state at the last updateBackground, so isGuideChanged can force a rebuild when the map
     * scheme flips.
     */
    private boolean nightMode = false;

    /**
     * When the row is hidden, this keeps its previous value.
     */
    public boolean isSecondaryGuide = false;

    public LaneInfoGroup(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor nothing is built or subscribed, and distanceView stays null.
        if (isInEditMode()) {
            return;
        }

        // 方向フラグの組み合わせとアイコンの対応
        laneIconMap.put(1, 2131231562);
        laneIconMap.put(14, 2131231558);
        laneIconMap.put(15, 2131231577);
        laneIconMap.put(48, 2131231549);
        laneIconMap.put(16, 2131231561);
        laneIconMap.put(49, 2131231576);
        laneIconMap.put(62, 2131231578);
        laneIconMap.put(63, 2131231567);
        laneIconMap.put(192, 2131231557);
        laneIconMap.put(193, 2131231569);
        laneIconMap.put(206, 2131231556);
        laneIconMap.put(207, 2131231568);
        laneIconMap.put(240, 2131231560);
        laneIconMap.put(241, 2131231572);
        laneIconMap.put(1536, 2131231544);
        laneIconMap.put(1537, 2131231565);
        laneIconMap.put(1550, 2131231555);
        laneIconMap.put(6144, 2131231541);
        laneIconMap.put(4096, 2131231548);
        laneIconMap.put(6145, 2131231573);
        laneIconMap.put(6158, 2131231550);
        laneIconMap.put(6159, 2131231566);
        laneIconMap.put(6192, 2131231547);
        laneIconMap.put(6193, 2131231570);
        laneIconMap.put(7680, 2131231546);
        laneIconMap.put(7681, 2131231579);
        laneIconMap.put(57344, 2131231545);
        laneIconMap.put(57345, 2131231574);
        laneIconMap.put(57358, 2131231551);
        laneIconMap.put(57392, 2131231559);
        laneIconMap.put(57393, 2131231571);
        laneIconMap.put(57406, 2131231554);
        laneIconMap.put(58880, 2131231542);
        laneIconMap.put(58881, 2131231564);
        laneIconMap.put(58894, 2131231553);
        laneIconMap.put(63488, 2131231575);
        laneIconMap.put(63489, 2131231563);
        laneIconMap.put(63502, 2131231552);
        laneIconMap.put(63536, 2131231543);

        // Applied before the first snapshot, so the row has its day or night background even if
        // updateGuide hides it.
        updateBackground();

        distanceView = new TextView(getContext());
        distanceView.setGravity(Gravity.CENTER);
        distanceView.setIncludeFontPadding(false);
        distanceView.setPadding(0, 0, 0, 0);
        distanceView.setTextColor(getResources().getColor(R.color.frame_text));
        distanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.distance_font_size));
        distanceView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        // The label takes the lane-icon height, the same height each lane ImageView gets.
        LayoutParams params = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.distance_view_width),
                getResources().getDimensionPixelSize(R.dimen.lane_icon_size));
        params.setMargins(0, 0, 0, 0);
        distanceView.setLayoutParams(params);

        // The map must be filled before this call, because the first draw already looks up icons.
        // Later snapshots arrive through the observer registered next.
        updateGuide(NaviStateHub.getInstance().getRouteResult());
        NaviStateHub.getInstance().addRouteStatusObserver(this);
    }

    /**
     * Inflates a fresh divider on each call, so every divider in the row is its own view.
     */
    private void addDivider(int colorResId) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.divider, null);
        viewGroup.setBackgroundColor(getResources().getColor(colorResId));
        addView(viewGroup);
    }

    /**
     * Appends a divider and then the single shared distanceView. The caller must have cleared the
     * row first, because a view can have only one parent.
     */
    private void showDistanceText(int distance) {
        if (distanceView == null) {
            return;
        }

        if (MapFacade.isNightMap()) {
            addDivider(R.color.divider_night);
            distanceView.setBackgroundResource(R.drawable.bg_guide_section_night);
        } else {
            addDivider(R.color.divider);
            distanceView.setBackgroundResource(R.drawable.bg_guide_section);
        }
        distanceView.setText(UiUtils.formatDistance(distance));
        addView(distanceView);
    }

    /**
     * The first lane gets no leading divider, and every lane gets a trailing one. Disabled lanes
     * are dimmed to 60% with no background. The image is set only when resId is one of the map's
     * values, so a result of 0 leaves the view without an image.
     */
    private void addLaneIcon(int width, int resId, boolean enabled, boolean isLeftSide) {
        if (!isLeftSide) {
            addDivider(getDividerColor(enabled));
        }

        ImageView laneView = new ImageView(getContext());
        if (enabled) {
            laneView.setBackgroundResource(getArrowBackgroundRes(isLeftSide));
        } else {
            laneView.setAlpha(0.6f);
            laneView.setBackgroundDrawable(null);
        }

        for (int i = 0; i < laneIconMap.size(); i++) {
            if (resId == laneIconMap.get(laneIconMap.keyAt(i))) {
                laneView.setImageResource(resId);
            }
        }
        laneView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        laneView.setLayoutParams(
                new LayoutParams(width, getResources().getDimensionPixelSize(R.dimen.lane_icon_size)));
        addView(laneView);
        addDivider(getDividerColor(enabled));
    }

    // 表示できた場合はtrueを返す
    private boolean updateDistanceInfo(YNNaviWrapper.GuidePoint2 guide, boolean isNaviOn) {

        // These inputs return false and leave the row untouched: no guide or guidance, a
        // guidance.id (used below as the lane count) of zero or less, no lane details, or a count
        // above 300.
        if (guide == null || guide.guidance == null ||
                guide.guidance.id <= 0 ||
                guide.guidance.laneDetails == null ||
                guide.count > 300) {
            return false;
        }

        // For an unchanged guide, only the text changes and the existing icons stay. If
        // distanceView is null or not in the row, the code falls through to a full rebuild.
        if (!isGuideChanged(guide)) {
            if (distanceView != null && distanceView.getParent() == this) {
                distanceView.setText(UiUtils.formatDistance(guide.count));
                return true;
            }
        }

        // From here the row is rebuilt from scratch; removing all children also frees distanceView
        // to be added again.
        removeAllViews();

        int scrWidth = ScreenUtils.getScreenWidth(getContext());
        int dividerW = getResources().getDimensionPixelSize(R.dimen.divider_width);
        int paddingW = getResources().getDimensionPixelSize(R.dimen.lane_view_padding);
        int distanceW = getResources().getDimensionPixelSize(R.dimen.distance_view_width);
        int maxW = getResources().getDimensionPixelSize(R.dimen.lane_icon_max_width);
        // Each lane's width is the screen width minus one divider, the padding and the label,
        // divided by the lane count, plus one, capped at maxW. E.g. width 1080, divider 2, padding
        // 8, label 200, 4 lanes: (1080 - 10 - 200) / 4 + 1 = 218, then the smaller of 218 and
        // maxW.
        int iconW = Math.min(
                ((scrWidth - (dividerW + paddingW) - distanceW) / guide.guidance.id) + 1, maxW);

        for (int i = 0; i < guide.guidance.id; i++) {
            // A missing lane detail returns false at this point, and updateGuide then tries its
            // fallback or hides the row.
            if (guide.guidance.laneDetails[i] == null) {
                return false;
            }
            // When navigation is not running, every lane is drawn as enabled; only while it runs
            // does a lane's isEnabled dim it.
            addLaneIcon(iconW,
                    getLaneIconRes(guide.guidance, i),
                    guide.guidance.laneDetails[i].isEnabled || !isNaviOn,
                    i == 0);
        }

        showDistanceText(guide.count);
        // Records the night state in nightMode, which the next isGuideChanged compares against.
        updateBackground();

        return true;
    }

    private int getDividerColor(boolean isActive) {
        if (MapFacade.isNightMap()) {
            if (isActive) {
                return R.color.divider_current_night;
            } else {
                return R.color.divider_unknown_night;
            }
        } else {
            if (isActive) {
                return R.color.divider_current;
            } else {
                return R.color.divider_unknown;
            }
        }
    }

    /**
     * Used only for enabled lanes: the first lane gets the left-edge arrow, and night variants
     * need a MainActivity host.
     */
    private int getArrowBackgroundRes(boolean isLeftSide) {
        if (getMainActivity() != null && MapFacade.isNightMap()) {
            if (isLeftSide) {
                return R.drawable.bg_current_lane_arr_l_night;
            } else {
                return R.drawable.bg_current_lane_arr_n_night;
            }
        } else {
            if (isLeftSide) {
                return R.drawable.bg_current_lane_arr_l;
            } else {
                return R.drawable.bg_current_lane_arr_n;
            }
        }
    }

    /**
     * Returns 0 if info or the lane detail is null. Two cases look up the raw direction: 4096 on
     * one of the first leftIncreaseCount lanes, and 16 on one of the last count lanes. For
     * example, id 5 and count 2 give indexes 3 and 4. Otherwise overlapping groups are summed:
     * direction 50 overlaps 48 and 14 (50 & 14 = 2), giving key 62. An unknown key yields 0.
     */
    private int getLaneIconRes(YNNaviWrapper.GuidanceInfo info, int index) {
        int iconInfo = 0;

        if (info == null || info.laneDetails[index] == null || laneIconMap == null) {
            return 0;
        }

        if (index < info.leftIncreaseCount && info.laneDetails[index].goDirection == 4096) {
            return laneIconMap.get(info.laneDetails[index].goDirection);

        } else if (index > info.id - 1 - info.count && info.laneDetails[index].goDirection == 16) {
            return laneIconMap.get(info.laneDetails[index].goDirection);
        }

        // 方向フラグをまとめて、アイコンのキーを求める
        for (int i = 0; i < laneFlagBits.length; i++) {
            if ((info.laneDetails[index].goDirection & laneFlagBits[i]) > 0) {
                iconInfo += laneFlagBits[i];
            }
        }

        return laneIconMap.get(iconInfo);
    }

    /**
     * After the null checks, it looks for changes in this order: a night-scheme flip (only with a
     * MainActivity host), a rounded distance between the two positions above 0.1, a different
     * index, a different crossName (skipped when the stored name is null), and a different
     * guidance.id when both guidance objects exist.
     */
    private boolean isGuideChanged(YNNaviWrapper.GuidePoint2 guide) {

        // どちらもnullなら変化無と判定する
        if (guidePoint == null && guide == null) {
            return false;
        }

        // 片方だけnullなら変化有と判定する
        if (guidePoint == null || guide == null) {
            return true;
        }

        if (getMainActivity() != null && MapFacade.isNightMap() != nightMode) {
            return true;
        }

        if (GeoUtils.roundedDistance(new LatLng(guidePoint.latitude, guidePoint.longitude), new LatLng(guide.latitude, guide.longitude)) > 0.1) {
            return true;
        }

        if (guidePoint.index != guide.index) {
            return true;
        }

        if (guidePoint.crossName != null && guidePoint.crossName.equals(guide.crossName) == false) {
            // ガイドポイントの名称が異なる
            return true;
        }

        if (guidePoint.guidance != null &&
                guide.guidance != null &&
                guidePoint.guidance.id != guide.guidance.id) {
            // guidance からレコード数が変わったかを判定
            return true;
        }

        return false;
    }

    /**
     * The night background needs both a MainActivity host and a night map; nightMode mirrors
     * whichever background was set.
     */
    private void updateBackground() {
        if (getMainActivity() != null && MapFacade.isNightMap()) {
            setBackgroundResource(R.drawable.bg_lane_night);
            nightMode = true;
        } else {
            setBackgroundResource(R.drawable.bg_lane);
            nightMode = false;
        }
    }

    /**
     * endInfo is tried first. currentPoint is used only when endInfo cannot be shown. guidePoint
     * is stored whenever a point is shown. isSecondaryGuide is set to true only when currentPoint
     * is shown.
     */
    private void updateGuide(YNNaviWrapper.GuidanceSnapshot naviGuide) {
        // Without a snapshot or a MainActivity host, both attempts are skipped and the row is
        // hidden with GONE, which gives up its layout space.
        if (naviGuide != null && getMainActivity() != null) {
            // ガイドポイント情報を取得
            if (updateDistanceInfo(naviGuide.endInfo, getMainActivity().isNaviRunning())) {
                setVisibility(VISIBLE);
                guidePoint = naviGuide.endInfo;
                isSecondaryGuide = false;
                return;
            } else if (updateDistanceInfo(naviGuide.currentPoint, getMainActivity().isNaviRunning())) {
                setVisibility(VISIBLE);
                guidePoint = naviGuide.currentPoint;
                isSecondaryGuide = true;
                return;
            }
        }
        setVisibility(GONE);
        guidePoint = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register again when the view returns to a window after a detach.
        if (!isInEditMode()) {
            // This runs on every attach, including the first one right after the constructor
            // already subscribed. Unlike the distance text group, it redraws nothing here.
            NaviStateHub.getInstance().removeRouteStatusObserver(this);
            NaviStateHub.getInstance().addRouteStatusObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data argument is ignored; the snapshot is read from the observable.
        if (observable instanceof ObjectObservable) {
            updateGuide(((ObjectObservable) observable).getValue());
        }
    }
}
