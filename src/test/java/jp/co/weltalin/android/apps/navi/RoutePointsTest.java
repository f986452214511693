package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.model.LocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

/**
 * The place that a search screen hands to MainActivity goes where the route point being changed
 * says: a new route, a via point before the goal, or in place of the point being edited.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePointsTest {

    private static LocationModel place(String name) {
        return new LocationModel(35.0, 139.0, name, null, null, null, null, null);
    }

    @Test
    public void chosenPlaceFollowsThePointChangeMode() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        LocationModel a = place("a");
        LocationModel b = place("b");
        LocationModel via = place("via");
        LocationModel goal = place("goal");

        activity.setDestinations(new ArrayList<>(Arrays.asList(a, b)), false);
        activity.setDestination(goal, false);
        assertEquals(Arrays.asList(goal), activity.getDestinations());

        activity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_ADD);
        activity.setTargetPointIndex(0);
        activity.setDestination(via, false);
        assertEquals(Arrays.asList(via, goal), activity.getDestinations());
        assertSame(goal, activity.getDestination());
        assertEquals(Arrays.asList(via), activity.getViaPoints());

        activity.setRoutePointChangeMode(RoutePointChangeMode.GOAL_POINT_OVERRIDE);
        activity.setTargetPointIndex(1);
        activity.setDestination(a, false);
        assertEquals(Arrays.asList(via, a), activity.getDestinations());

        activity.setRoutePointChangeMode(RoutePointChangeMode.START_POINT_OVERRIDE);
        activity.setDestination(b, false);
        assertSame(b, activity.getDeparture());
    }

    /** A route link with one point asks the route to that point: it is the goal, and route select opens. */
    @Test
    public void linkWithOnePointOpensTheRouteToIt() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://navi/select?point=35.0,139.0,Harbor"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Harbor", activity.getDestination().getName());
        assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
    }
}
