package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.navi.bridge.RouteResult;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class YNNaviWrapperTest {

    // The wrapper is a singleton, so one recording listener serves every test of the sandbox.
    private static final List<Object[]> routesCalculated = new ArrayList<>();
    private static final List<Object> statuses = new ArrayList<>();
    private static final List<YNNaviWrapper.MatchingState> matched = new ArrayList<>();
    private static final NaviWrapperListener listener = (NaviWrapperListener) Proxy.newProxyInstance(
            NaviWrapperListener.class.getClassLoader(), new Class<?>[] {NaviWrapperListener.class},
            (proxy, method, args) -> {
                if (method.getName().equals("onRouteCalculated")) {
                    routesCalculated.add(args);
                } else if (method.getName().equals("onNaviStatus")) {
                    statuses.add(args[0]);
                } else if (method.getName().equals("onLaneInfo")) {
                    matched.add((YNNaviWrapper.MatchingState) args[0]);
                }
                return null;
            });

    private YNNaviWrapper navi;

    @Before
    public void setUp() {
        routesCalculated.clear();
        statuses.clear();
        matched.clear();
        navi = YNNaviWrapper.getInstance(RuntimeEnvironment.getApplication(), listener);
    }

    @Test
    public void routeSearchThroughTheEngineReportsWhenNoRouteIsFound() {
        YNNaviWrapper.RouteConfig config = new YNNaviWrapper.RouteConfig();
        config.destination = new YNNaviWrapper.Coordinate2();
        config.destination.longitude = 139.767;   // the latitude left unset: no place

        assertTrue(navi.startRoute(config));
        // The engine answers through its listener: no route.
        ShadowLooper.idleMainLooper();

        assertEquals(1, routesCalculated.size());
        Object[] call = routesCalculated.get(0);
        assertNotEquals(YN_ROUTECALC_STATUS.OK, ((RouteResult) call[0]).status);
        assertNull(call[1]);
        assertEquals(YNNaviWrapper.YNRouteCalcType.Calc_New, call[2]);
    }

    @Test
    public void routeSearchNeedsADestination() {
        assertFalse(navi.startRoute(new YNNaviWrapper.RouteConfig()));
    }

    @Test
    public void roadGuidanceStartsOnceAndStartsAgainAfterStop() {
        assertTrue(navi.setRoadGuideEnabled(true));
        // Already on: the wrapper answers without starting the engine a second time.
        assertTrue(navi.setRoadGuideEnabled(true));
        assertTrue(navi.setRoadGuideEnabled(false));
        assertTrue(navi.setRoadGuideEnabled(true));
        assertTrue(navi.setRoadGuideEnabled(false));
    }

    @Test
    public void guidanceUpdatesReachTheListenerOnlyWhileRoadGuidanceIsOn() {
        PAGuidanceEngine engine = new PAGuidanceEngine(RuntimeEnvironment.getApplication());

        assertTrue(navi.setRoadGuideEnabled(true));
        navi.guidanceUpdate(engine);
        assertEquals(1, statuses.size());

        assertTrue(navi.setRoadGuideEnabled(false));
        navi.guidanceUpdate(engine);
        assertEquals(1, statuses.size());
        engine.close();
    }

    @Test
    public void aMatchedPositionReachesTheListenerOutsideGuidance() {
        MATCHING_INFO fix = new MATCHING_INFO();
        fix.latitude = 35.681;
        fix.longitude = 139.767;
        fix.course = 90.0;
        fix.gps_enabled = 1;
        // As the engine's map matching hands each matched fix to its listener, the wrapper.
        navi.updateMapMatchingInfo(fix);

        assertEquals(1, matched.size());
        assertEquals(35.681, matched.get(0).latitude, 1e-9);
        assertEquals(90.0, matched.get(0).accuracy, 1e-9);
    }

    @Test
    public void theDebugSimulationRunsOnlyOnAGuidedRoute() {
        // The debug menu's run speed, then its start (app.navi.NaviController's zoom level hooks).
        navi.setSimulationMoveLength(30);
        assertFalse(navi.setRoutePriority(30));
        assertFalse(navi.isSimulationMode());
    }
}
