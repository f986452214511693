package app.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import android.widget.TextView;

import app.navi.bridge.NaviFacade;
import app.observable.PositionObservable;
import app.observable.RouteObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The engine started as the app starts it (MainActivity starts NaviFacade with NaviStateHub as its
 * listener), and the state that the screens observe on the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviStateHubTest {

    private final List<Observable> seen = new ArrayList<>();
    private final Observer recorder = (o, arg) -> seen.add(o);
    private Application app;
    private NaviStateHub hub;
    private YNNaviWrapper navi;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        hub = NaviStateHub.getInstance();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        navi = NaviFacade.INSTANCE.getNavi();
    }

    private void installDebugKey() {
        PackageInfo debugKey = new PackageInfo();
        debugKey.packageName = "jp.co.weltalin.android.apps.navi_debug_key";
        debugKey.applicationInfo = new ApplicationInfo();
        debugKey.applicationInfo.packageName = debugKey.packageName;
        debugKey.signatures = new Signature[] {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                debugKey.signatures;
        shadowOf(app.getPackageManager()).installPackage(debugKey);
    }

    /** Before the app started the engine, the settings screen of a debug install read no user id. */
    @Test
    public void aDebugSettingsScreenShowsTheStartedEnginesUserId() {
        installDebugKey();
        activity.showFragment(UIFragmentType.CONFIG);
        ShadowLooper.idleMainLooper();

        TextView debug = activity.findViewById(R.id.configuration_debug_text);
        // The engine's probe user id: 8 random bytes in URL-safe Base64.
        String userId = NaviFacade.getUserId();
        assertEquals(11, userId.length());
        assertEquals("UserID:" + userId, debug.getText().toString());
    }

    @Test
    public void routeSearchAnswerReachesTheRouteListObservers() {
        hub.addRouteListObserver(recorder);
        YNNaviWrapper.RouteConfig config = new YNNaviWrapper.RouteConfig();
        config.destination = new YNNaviWrapper.Coordinate2();
        config.destination.latitude = 35.681;
        config.destination.longitude = 139.767;

        config.origin = new YNNaviWrapper.Coordinate2();
        config.origin.latitude = 35.17;
        config.origin.longitude = 136.88;

        assertTrue(navi.startRoute(config));
        ShadowLooper.idleMainLooper();
        hub.removeRouteListObserver(recorder);

        assertEquals(1, seen.size());
        assertTrue(((RouteObservable) seen.get(0)).hasRoutes());
        assertFalse(hub.getRoutes().isEmpty());
    }

    @Test
    public void guidanceStatusIsStoredBeforeTheAlertObserversHear() {
        hub.addAlertObserver(recorder);
        YNNaviWrapper.GuidanceSnapshot snapshot = new YNNaviWrapper.GuidanceSnapshot();

        hub.onNaviStatus(snapshot);
        hub.removeAlertObserver(recorder);

        // The screens take a PositionObservable update as "read getRouteResult() again".
        assertEquals(1, seen.size());
        assertTrue(seen.get(0) instanceof PositionObservable);
        assertSame(snapshot, hub.getRouteResult());
    }

    @Test
    public void debugDestinationTogglesOnlyOnADebugInstall() {
        NaviController hooks = new NaviController(navi);
        LatLng tokyo = new LatLng(35.681, 139.767);

        assertFalse(hooks.setDestination(app, tokyo));
        assertNull(hooks.getDestination(app));

        installDebugKey();

        assertTrue(hooks.setDestination(app, tokyo));
        assertEquals(35.681, hooks.getDestination(app).latitude, 0);
        // A second point clears the one set instead of replacing it.
        assertFalse(hooks.setDestination(app, new LatLng(34.0, 135.0)));
        assertNull(hooks.getDestination(app));
    }
}
