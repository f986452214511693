package jp.co.weltalin.android.apps.navi.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.Taps;

/** The route select screen's tab row, built in its layout's place and given the searched routes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class RouteSelectTabTest {

    private static RouteSelectTab tab() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RouteSelectTab tab = new RouteSelectTab(activity, null);
        root.addView(tab);
        return tab;
    }

    private static YNNaviWrapper.RouteData route(String name, boolean highway, int seconds, int etcToll) {
        YNNaviWrapper.RouteData data = new YNNaviWrapper.RouteData();
        data.routeName = name;
        data.isHighway = highway;
        data.totalTime = seconds;
        data.etcToll = etcToll;
        return data;
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTimeAndTollAndReportTheClickedConditionType() {
        RouteSelectTab tab = tab();
        ArrayList<YNNaviWrapper.RouteData> routes = new ArrayList<>();
        routes.add(route("RECOMMEND", true, 5430, 1200));
        routes.add(route("FREEROAD", false, 119, 0));
        tab.setItems(routes, true);

        RouteConditionTabView highway = tab.items[0];
        assertEquals("1", text(highway, R.id.route_select_tab_time_hour));
        assertEquals("30", text(highway, R.id.route_select_tab_time_minute));
        assertEquals(tab.getResources().getString(R.string.route_select_page_price, 1200),
                text(highway, R.id.route_select_tab_price));
        RouteConditionTabView local = tab.items[1];
        assertEquals("1", text(local, R.id.route_select_tab_time_minute));
        assertEquals(ConditionTab.LOCAL, local.getMCondition());

        tab.setDefaultChecked(ConditionTab.LOCAL.type + 1);
        assertEquals(1f, local.findViewById(R.id.route_select_tab_price).getAlpha(), 0f);
        assertEquals(0.5f, highway.findViewById(R.id.route_select_tab_price).getAlpha(), 0f);

        int[] checked = {-1};
        tab.setOnCheckedChangeListener((group, type) -> checked[0] = type);
        ShadowLooper.idleMainLooper(); // the tabs are laid out
        Taps.tap(highway);
        assertEquals(ConditionTab.RECOMMEND.type + 1, checked[0]);
    }

    @Test
    public void moreThanThreeRoutesScrollSideways() {
        RouteSelectTab tab = tab();
        ArrayList<YNNaviWrapper.RouteData> routes = new ArrayList<>();
        for (String name : new String[]{"RECOMMEND", "TOLLROAD", "FREEROAD", "DISTANCE"}) {
            routes.add(route(name, false, 600, 0));
        }
        tab.setItems(routes, false);

        assertEquals(4, tab.items.length);
        assertTrue(tab.getChildAt(tab.getChildCount() - 1) instanceof HorizontalScrollView);
    }
}
