package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static jp.co.weltalin.android.apps.navi.ui.route.RouteGuidanceTest.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.navi.NaviStateHub;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.RouteSelectTab;
import jp.co.weltalin.android.apps.navi.ui.menu.SideMenuTest;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Route select's toll route tab, as RouteGuidanceTest reaches route select: guidance on it shows the
 * toll road screens on the toll stretch (and the facility line that the toll road screen's switch
 * opens, whose rows show a service area's facility icons and a regulation's icon) and the general road
 * screen before the entrance and after the exit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TollRouteGuidanceTest {

    @Test
    public void theTollRouteIsGuidedWithTheTollRoadScreensOnItsTollStretch() throws Exception {
        MainActivity activity = routeSelect();
        // the toll route is a tab of its own beside the general road route
        assertEquals(2, ((RouteSelectTab) activity.findViewById(R.id.route_select_tab)).items.length);
        tollTab(activity);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        ShadowLooper.idleMainLooper();
        drive(0.05);   // before the entrance, a tenth of the way
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        drive(0.3);
        assertEquals(UIFragmentType.NAVI_TOLL_ROAD, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.btn_confirm_route));
        // the toll road screen's switch shows the toll road's facilities in a line
        Taps.tap(activity.findViewById(R.id.btn_switch_portrait));
        assertEquals(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.car_icon));
        drive(0.6);
        assertEquals(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER, activity.getCurrentFragmentType());
        Taps.tap(activity.findViewById(R.id.button_vics));   // VICS on: the rows show regulations
        serviceAreaWithARegulation(activity);
        // the line is longer than the list: the finger slides it to the car, then up the road; the current
        // position button shows, and its touch brings the list back to the car
        ListView line = activity.findViewById(R.id.line_info_list_view);
        View back = activity.findViewById(R.id.tracking_current_position_button);
        drag(line, -300);
        SideMenuTest.frames(activity);
        assertFalse(back.isShown());
        drag(line, 150);
        SideMenuTest.frames(activity);
        Taps.assertOnScreen(back);
        Taps.screenshot(back, "toll_road_skewer_moved");
        Taps.tap(back);
        SideMenuTest.frames(activity);
        assertFalse(back.isShown());
        assertEquals(line.getCount() - 1, line.getLastVisiblePosition());
        Taps.assertOnScreen(activity.findViewById(R.id.car_icon));
        serviceAreaRowShowsItsIcons(activity, 5, 7);
        drive(0.95);   // past the exit, a tenth before the goal
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
    }

    @Test
    @Config(qualifiers = "land")
    public void sidewaysTheSkewerListsTheServiceAreasWithTheControlsOverIt() throws Exception {
        MainActivity activity = routeSelect();
        tollTab(activity);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        ShadowLooper.idleMainLooper();
        drive(0.3);   // held sideways, the toll road opens on its facility line
        assertEquals(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER, activity.getCurrentFragmentType());
        Taps.tap(activity.findViewById(R.id.button_vics));
        serviceAreaWithARegulation(activity);
        // the finger slides the line to the car, then up the road: the current position button shows and
        // brings the list back to the car, where the service area's row shows its facility kind and regulation
        ListView line = activity.findViewById(R.id.line_info_list_view);
        View back = activity.findViewById(R.id.tracking_current_position_button);
        drag(line, 20 - line.getHeight());
        SideMenuTest.frames(activity);
        assertFalse(back.isShown());
        drag(line, line.getHeight() / 2);
        SideMenuTest.frames(activity);
        Taps.tap(back);
        SideMenuTest.frames(activity);
        assertFalse(back.isShown());
        assertEquals(line.getCount() - 1, line.getLastVisiblePosition());
        Taps.assertOnScreen(serviceAreaRow(activity).findViewById(R.id.spot_info_icon));
        Taps.screenshot(line, "toll_road_skewer_sideways");
        // the switch opens the toll road screen, which held sideways hands on to a new facility line
        Taps.tap(activity.findViewById(R.id.left_switch_toll_road_button));
        SideMenuTest.frames(activity);
        assertEquals(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER, activity.getCurrentFragmentType());
        assertNotSame(line, activity.findViewById(R.id.line_info_list_view));
    }

    /**
     * The engine's stand-in holds no service areas or regulations: its last update comes again with a
     * service area ahead (岩手山SA, its sapa detail: its ten facility codes), four more further on (the
     * nearest of them, of another kind, with the same facilities) and a one-side regulation over the first,
     * as the engine's map and traffic data give them.
     */
    static void serviceAreaWithARegulation(MainActivity activity) {
        YNNaviWrapper.GuidanceSnapshot update = NaviStateHub.getInstance().getRouteResult();
        RouteParams serviceArea = new RouteParams();
        serviceArea.from = "岩手山SA";
        serviceArea.mode = 2000;
        serviceArea.passIndex = 0;   // its direction, whose icon the row shows as its kind
        serviceArea.option = new YNNaviWrapper.LinkList();
        serviceArea.option.id = 1 | 4 | 16384;
        String[] codes = {"51010130", "21030010", "11020020", "11030110", "11090010", "21030490", "11080010",
                "51010020", "51010050", "51010010"};
        serviceArea.option.items = new YNNaviWrapper.LinkInfo[codes.length];
        for (int i = 0; i < codes.length; i++) {
            serviceArea.option.items[i] = new YNNaviWrapper.LinkInfo();
            serviceArea.option.items[i].name = codes[i];
        }
        YNNaviWrapper.HighwayGuideResult groups = new YNNaviWrapper.HighwayGuideResult();
        groups.current = update.groups.current;
        groups.points = new ArrayList<>(update.groups.points);
        groups.points.add(0, serviceArea);
        // four more service areas further on: the line is longer than the screen
        for (String name : new String[]{"北SA", "南SA", "東SA", "西SA"}) {
            RouteParams further = new RouteParams();
            further.from = name;
            further.mode = 2000;
            if (name.equals("西SA")) {
                further.limit = 1;   // a point of another kind: the other row layout
                further.option = serviceArea.option;
            }
            groups.points.add(1, further);
        }
        update.groups = groups;
        YNNaviWrapper.RegulationInfo regulation = new YNNaviWrapper.RegulationInfo();
        regulation.regCode = 5;
        regulation.regDetailCode = 1;
        regulation.endIndex = 1000;   // from here to 1 km on
        update.matchingInfos = List.of(regulation);
        NaviStateHub.getInstance().onNaviStatus(update);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The nearest service area's row, at the list's foot, with its regulation's icon, and the row above it
     * (the other row layout): each of their facility icons at its size, inline and in the overflow row.
     */
    static void serviceAreaRowShowsItsIcons(MainActivity activity, int inline, int overflow) throws Exception {
        for (View row : new View[]{serviceAreaRow(activity), row(activity, "西SA")}) {
            ViewGroup icons = row.findViewById(R.id.route_icons_inline_layout);
            assertEquals(inline, icons.getChildCount());   // the service area's own icon, then one a group
            ViewGroup more = row.findViewById(R.id.route_icons_overflow_layout);   // those that do not fit inline
            assertEquals(overflow, more.getChildCount());
            for (ViewGroup group : new ViewGroup[]{icons, more}) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    ImageView icon = Taps.assertOnScreen((ImageView) group.getChildAt(i));
                    assertEquals(icon.getDrawable().getIntrinsicWidth(), icon.getWidth());
                    assertEquals(icon.getDrawable().getIntrinsicHeight(), icon.getHeight());
                }
            }
        }
        Taps.screenshot(serviceAreaRow(activity), "toll_road_skewer_service_area");
    }

    /** The nearest service area's row, with its regulation's icon. */
    static View serviceAreaRow(MainActivity activity) {
        View row = row(activity, "岩手山SA");
        Taps.assertOnScreen(row.findViewById(R.id.route_info_icon));
        return row;
    }

    /** The line's row of the point of that name (one the list shows). */
    static View row(MainActivity activity, String name) {
        ListView list = activity.findViewById(R.id.line_info_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.list_item_title);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("the line shows no row of " + name);
    }

    /** The finger slides the list down by the distance (px; up where it is negative), through its middle. */
    static void drag(View list, int distance) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + (list.getHeight() - distance) / 2f;
        View window = list.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y + distance * i / 10f, 0));
        }
        // the finger rests before it lifts: the list stops where it was left
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_MOVE, x, y + distance, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, x, y + distance, 0));
        ShadowLooper.idleMainLooper();
    }
}
