/*
 * Shows the toll-road points of the current guidance as a scrollable list with a current-point
 * footer. onGuidanceUpdated drives each refresh. A snapshot without toll data makes the activity
 * switch to the general-road screen. Otherwise it stores jam and regulation data, which is cleared
 * when VICS is off, updates the footer and rebuilds the items through updateItems. User scroll
 * callbacks, scrollUp and scrollDown share scrollPosition, lastScrollTime and userScrolling.
 * Updates are ignored while the user scrolls, and after 30 seconds without scrolling the list
 * returns to the bottom. setFragment must be called before the list can toggle the fragment's
 * tracking and header controls.
 */
package jp.co.weltalin.android.apps.navi.ui.naviTollRoadOnSkewer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import beacon2.ActionLogger;
import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;
import jp.co.weltalin.android.apps.navi.utility.ScreenUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import app.navi.icons.SpotItemBuilder;
import app.navi.icons.SpotListAdapter;

public class SkewerListView extends ListView implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Null until setFragment is called; every use below checks for null first.
     */
    private NaviTollRoadOnSkewerFragment fragment ;
    private View footerView = null;

    private final List<SpotItemBuilder> items = new ArrayList<SpotItemBuilder>();
    /**
     * -1 means no position is known yet; scrollUp and scrollDown then start from the bottom
     * position, getCount() - getChildCount().
     */
    private int scrollPosition = -1;
    private List<YNNaviWrapper.JamInfo> jamInfos = null;
    private List<YNNaviWrapper.RegulationInfo> regulations = null;
    /**
     * Changed in place instead of replaced. Because it starts at construction time, the first
     * automatic return to the bottom can happen only 30 seconds later.
     */
    private final Date lastScrollTime = new Date();
    /**
     * Set from touch or fling until the scroll goes idle; while it is true, onGuidanceUpdated
     * drops snapshots so the list does not move under the user's finger.
     */
    boolean userScrolling = false;
    private List<RouteParams> tollPoints = null;
    private SpotListAdapter adapter = null;
    private ActionLogger tracker = null;
    private Context context = null;
    /**
     * Stays true until the first accepted guidance update, which then forces the list to the
     * bottom once.
     */
    private boolean initialLoad;

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * コンストラクタ
     */
    public SkewerListView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The casts to MainActivity below would fail in the layout preview, so setup stops here in
        // edit mode.
        if (isInEditMode()) return;

        tracker = ((MainActivity) getContext()).getActionLogger();
        this.context = getContext();

        setDivider(null);

        // The footer layout with a log is used in smartphone mode or in portrait; the other layout
        // is used otherwise.
        if (MapFacade.getDisplayMode() == DisplayMode.SMARTPHONE || 
                ((MainActivity)getContext()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            footerView = ((MainActivity) getContext()).getLayoutInflater().inflate(
                    R.layout.list_footer_view_with_log, null);
        } else {
            footerView = ((MainActivity) getContext()).getLayoutInflater().inflate(
                    R.layout.list_footer_view_without_log, null);
        }

        // Passing false makes the footer unselectable, so taps on it are not treated as item
        // clicks.
        addFooterView(footerView, null, false);

        // Blank header half as tall as the shorter screen side, so the first item can be scrolled
        // away from the top edge; on a 1080x1920 screen it is 540 px.
        Space space = new Space(context);
        int size = Math.min(ScreenUtils.getScreenWidth(context),ScreenUtils.getScreenHeight(context));
        space.setLayoutParams(new AbsListView.LayoutParams(-1, size / 2));
        addHeaderView(space, null, false);

        // The adapter holds the same items list that updateItems clears and refills, so it only
        // needs notifyDataSetChanged afterwards.
        adapter = new SpotListAdapter(getContext(), items);
        setAdapter(adapter);
        setOnItemClickListener(this);
        setClickable(true);
        this.setOnScrollListener(this);
        initialLoad = true;
    }

    /**
     * Jumps to the bottom only when more than 30000 ms have passed since the last user or step
     * scroll. It then resets the timer, so the next automatic jump comes at least 30 seconds
     * later.
     */
    private void scrollIfIdle() {

        final long LAST_SCROLL_THRESHOLD = 30 * 1000;
        Date now = new Date();
        if (now.getTime() - lastScrollTime.getTime() > LAST_SCROLL_THRESHOLD) {
            AppLogger.writeDebug("navi_dev", "自動スクロール");
            scrollToBottom();
            lastScrollTime.setTime(System.currentTimeMillis());
        }
    }

    /**
     * True only when the snapshot, its current point with flag set, its groups and a non-empty
     * point list are all present; onGuidanceUpdated relies on this before reading groups.points.
     */
    private boolean hasTollInfo(YNNaviWrapper.GuidanceSnapshot info) {
        if (info == null){
            return false;
        }
        if (info.currentPoint == null){
            return false;
        }
        if (!info.currentPoint.flag) {
            return false;
        }
        if (info.groups == null) {
            return false;
        }
        if (info.groups.points == null) {
            return false;
        } else {
        	if (info.groups.points.size() == 0) {
        		return false;
        	}
            return true;
        }
    }

    /**
     * Shows the current point's name, or a fixed placeholder when the point or its name is null or
     * empty.
     */
    private void updateFooter(RouteParams currentPoint) {
        TextView sectionView = (TextView)footerView.findViewById(R.id.text);
        if (currentPoint == null || RouteListUtils.isNullOrEmpty(currentPoint.from)) {
            sectionView.setText("通過施設はありません");
        } else {
            sectionView.setText(currentPoint.from);
        }

        View bar = footerView.findViewById(R.id.bar);
        // The bar defaults to the passed style and switches to the jam style only when the first
        // jam entry has distance 0.
        bar.setBackgroundResource(R.drawable.vertical_bar_passed);
        if (jamInfos != null && jamInfos.size() != 0
                && jamInfos.get(0).distance == 0) {
            bar.setBackgroundResource(R.drawable.vertical_bar_jam);
        }
    }

    /**
     * Rebuilds items from the toll points in order. It picks a row layout from limit and display
     * mode, adds up distance and time, drops repeated names, applies title rules, marks jam and
     * regulation overlap, then reverses the list.
     */
    private void updateItems(List<RouteParams> tollPoints) {

        int iconId = 0;
        RouteParams lastPoint = null;
        int distance = 0;
        int time = 0;
        String title = new String();
        items.clear();
        for (final RouteParams point : tollPoints) {
            if (MapFacade.getDisplayMode() != DisplayMode.SMARTPHONE &&
                    ((MainActivity)getContext()).getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                switch (point.limit) {
                    case 8:
                        // not listed, the layout stays as it was
                        break;
                    case 0:
                    case 9:
                        iconId = R.layout.skewer_spot_list_arrow_hiway;
                        break;
                    case 17:
                    case 18:
                    case 19:
                        iconId = R.layout.skewer_spot_list_only_amount;
                        break;
                    default:
                        iconId = R.layout.skewer_spot_list_alternative;
                }
            } else {
                switch (point.limit) {
                    case 8:
                        // not listed, the layout stays as it was
                        break;
                    case 0:
                    case 9:
                        iconId = R.layout.skewer_spot_list_arrow_hiway_bighight;
                        break;
                    case 17:
                    case 18:
                    case 19:
                        iconId = R.layout.skewer_spot_list_only_amount_highht;
                        break;
                    default:
                        iconId = R.layout.skewer_spot_list_alternative_bighight;
                }
            }

            // Both sums grow for every point, including skipped duplicates and limit 8 points, so
            // later rows still show the full running totals; modes 1000, 500, 700 give distances
            // 1000, 1500, 2200.
            distance += point.mode;
            time += point.priority;

            // A point is skipped when its name equals the previous point's raw name and its limit
            // matches the previous listed point. The comparison uses the raw names, before
            // defaulting and renaming.
            if (!RouteListUtils.isNullOrEmpty(point.from) && lastPoint != null && point.from.equals(lastPoint.from)
                    && point.limit == lastPoint.limit) {
                AppLogger.writeDebug("navi_dev", "同じ施設名_" + point.from);
                continue;
            }

            // A null name falls back to the exit text for limit 11 and to the no-name text for any
            // other limit.
            title = point.from;

            if (title == null) {
                if (point.limit == 11) {
                    title = "有料道路出口";
                } else {
                    title = "施設名なし";
                }
            }
            // For limit 23, a trailing IC/JCT/SA/PA (half or full width) becomes 料金所, except smart
            // ICs. Only the trailing suffix is swapped, other occurrences in the name stay.
            if (point.limit == 23
                    && !title.endsWith("スマートIC")
                    && !title.endsWith("スマートＩＣ")) {
                if (title.endsWith("IC") || title.endsWith("ＩＣ")) {
                    title = title.substring(0, title.length() - 2) + "料金所";
                } else if (title.endsWith("JCT") || title.endsWith("ＪＣＴ")) {
                    title = title.substring(0, title.length() - 3) + "料金所";
                } else if (title.endsWith("SA") || title.endsWith("ＳＡ")) {
                    title = title.substring(0, title.length() - 2) + "料金所";
                } else if (title.endsWith("PA") || title.endsWith("ＰＡ")) {
                    title = title.substring(0, title.length() - 2) + "料金所";
                }
            }

            // Only the first jam entry is checked. A point covers the range (distance - mode,
            // distance]; it is marked when the jam span [jamDistance, jamDistance + length)
            // overlaps it. For example, a jam at 1200 of length 200 against a point at 1500 with
            // mode 500 gives 1200 < 1500 and 1400 > 1000, so the point is marked.
            boolean jamSelected = false;
            if (jamInfos != null && jamInfos.size() > 0) {
                int jamKilo = jamInfos.get(0).length;
                int jamDistance = jamInfos.get(0).distance;

                if (jamDistance < distance && jamKilo + jamDistance > distance
                        - point.mode) {
                    AppLogger.writeDebug("navi_dev", "渋滞箇所:" + title);
                    jamSelected = true;
                }
            }

            // Same overlap test against the first regulation, with endIndex taking the place of
            // the length.
            boolean regSelected = false;
            if (regulations != null && regulations.size() > 0) {
                int regKilo = regulations.get(0).endIndex;
                int regDistance = regulations.get(0).distance;

                if (regDistance < distance && regKilo + regDistance > distance
                        - point.mode) {
                    AppLogger.writeDebug("navi_dev", "規制箇所:" + title);
                    regSelected = true;
                }
            }

            // Limit 8 points get no row but still become lastPoint below, so the duplicate check
            // compares against them. Every row carries the first regulation even when regSelected
            // is false; onItemClick uses isShowRoute to tell the two apart.
            if (point.limit != 8) {
                SpotItemBuilder item = SpotItemBuilder.create()
                        .setCategory(point).setViewType(iconId)
                        .setName(title)
                        .setLines(UiUtils.splitDistance(distance))
                        .setCodes(UiUtils.splitTime(time))
                        .setSelected(jamSelected)
                        .setShowRoute(regSelected)
                        .setRestriction(
                                regulations != null && regulations.size() > 0 ? regulations.get(0) : null);

                items.add(item);
            }

            lastPoint = point;
        }

        // The rows were built in route order; after the reverse, the first toll point is the last
        // row, next to the footer.
        Collections.reverse(items);
        adapter.notifyDataSetChanged();
    }
    /**
     * リストを一番下にスクロール
     */
    private void scrollToBottom() {
        // getCount() includes the header and footer, so this selects the footer. scrollPosition
        // becomes the first visible index when the bottom is shown, which scrollDown compares
        // against.
        setSelection(getCount() - 1);
        scrollPosition = getCount() - getChildCount();
        AppLogger.writeDebug("navi_dev", "-----リストを一番下にスクロール-----");
        if (fragment != null) {
            fragment.showTrackingButton(false);
            fragment.showSpeedLimitButton(true);
            fragment.showHeaderGroupLayout(true);
            fragment.showExitPointInfo(true);
            fragment.showSwitchButton(true);
        }

    }
    /**
     * Shows the tracking button and hides the normal controls. In landscape, the header group is
     * shown again right after being hidden.
     */
    private void showTrackingMode() {
        if (fragment != null) {
            fragment.showTrackingButton(true);
            fragment.showSpeedLimitButton(false);
            fragment.showHeaderGroupLayout(false);
            fragment.showExitPointInfo(false);
            fragment.showSwitchButton(false);
            if (fragment.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                fragment.showHeaderGroupLayout(true);
            }
        }
    }
    /**
     * At the bottom position, this calls scrollToBottom so the controls are refreshed. Otherwise
     * it steps one row down, capped at the bottom position; with 12 entries and 5 visible children
     * the cap is 7, so from 6 it moves to 7.
     */
    public void scrollDown() {
        if (scrollPosition == getCount() - getChildCount()) {
            this.scrollToBottom();
        } else {
            if (scrollPosition == -1) {
                scrollPosition = this.getCount() - getChildCount();
            }
            if (scrollPosition < getCount() - getChildCount()) {
                scrollPosition++;
            }
            setSelection(scrollPosition);
            lastScrollTime.setTime(System.currentTimeMillis());
        }
    }

    /**
     * Steps one row up and never goes below 0; an unknown position starts from the bottom
     * position. The idle timer is reset, which delays the automatic return.
     */
    public void scrollUp() {
        if (scrollPosition == -1) {
            scrollPosition = this.getCount() - getChildCount();
        }
        if (scrollPosition > 0) {
            scrollPosition--;
        }
        setSelection(scrollPosition);
        lastScrollTime.setTime(System.currentTimeMillis());
    }

    public void jumpToBottom() {
        scrollToBottom();
    }

    public void onGuidanceUpdated(YNNaviWrapper.GuidanceSnapshot info) {

        // Checked before userScrolling, so a snapshot without toll data leaves the screen even in
        // the middle of a scroll.
        if (!hasTollInfo(info)) {
            ((MainActivity) getContext()).changeFragment(UIFragmentManager.UIFragmentType.NAVI_GENERAL_ROAD);
            return;
        }

        if (userScrolling) {
            return;
        }
        AppLogger.writeDebug("navi_dev", "UPDATE_GUIDANCE_INFO");
        jamInfos = info.branchPoints;
        AppLogger.writeDebug("navi_dev", "渋滞情報取得 YNJamInfo = " + jamInfos);

        regulations = info.matchingInfos;
        AppLogger.writeDebug("navi_dev", "規制情報取得 YNRegInfo = " + regulations);

        // With VICS off, both lists are cleared, so the footer bar and the rows show no jam or
        // regulation marks.
        if (!NaviController.instance.isVicsEnabled() ){
            AppLogger.writeDebug("navi_dev", "VICS_OFF");
            jamInfos = null;
            regulations = null;
        }
        tollPoints = info.groups.points;
        // The footer and rows are built from the jam and regulation fields set just above, so
        // those fields must be set first.
        updateFooter(info.groups.current);
        updateItems(tollPoints);
        // The idle check runs before the first-load jump; on the first update both can call
        // scrollToBottom.
        scrollIfIdle();
        if (initialLoad) {
            scrollToBottom();
            initialLoad = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen opens only when the row has a regulation, its label is not empty, and
        // the row was marked as overlapping it. The header and footer were added with null data,
        // so they give no row here.
        String detailInfo = "";
        String ssr = "";
        if (adapter != null) {
            SpotItemBuilder itemBuilder = (SpotItemBuilder)((ListView) parent)
                    .getItemAtPosition(position);
            if (itemBuilder != null && itemBuilder.getRestriction() != null) {
                detailInfo = adapter.getRegulationLabel(itemBuilder.getRestriction());
                ssr = adapter.getAccidentTypeLabel(itemBuilder.getRestriction());
                if (!RouteListUtils.isNullOrEmpty(detailInfo) && itemBuilder.isShowRoute()) {
                    ((MainActivity)context).showRegulationDetail(detailInfo,ssr);
                }
            }
        }
    }

    /**
     * Tracks the first visible index for scrollUp and scrollDown. Tracking mode is shown whenever
     * rows remain below the view. Once the last entry is visible, the same controls as
     * scrollToBottom are restored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollPosition = firstVisibleItem;
        if (totalItemCount > firstVisibleItem + visibleItemCount){
            showTrackingMode();
        } else {
            if (fragment != null) {
                fragment.showTrackingButton(false);
                fragment.showSpeedLimitButton(true);
                fragment.showHeaderGroupLayout(true);
                fragment.showExitPointInfo(true);
                fragment.showSwitchButton(true);
            }
        }
    }

    /**
     * Touch and fling set userScrolling and restart the idle timer. Only touch scrolling sends the
     * analytics event. Idle and any other state clear the flag.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                AppLogger.writeDebug("navi_dev", "フリック中");
                userScrolling = true;
                lastScrollTime.setTime(System.currentTimeMillis());
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                AppLogger.writeDebug("navi_dev", "スクロールしてない");
                userScrolling = false;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                AppLogger.writeDebug("navi_dev", "スクロール中");
                if (tracker != null){
                    tracker.sendClickWithLabel("", "route_guide_highway", "hiway_item", "");
                }
                userScrolling = true;
                lastScrollTime.setTime(System.currentTimeMillis());
                break;
            default:
                userScrolling = false;
                break;
        }
    }

    /**
     * The cast throws ClassCastException for any other Fragment type.
     */
    public void setFragment(Fragment f) {
        fragment =(NaviTollRoadOnSkewerFragment)f;
    }
}
