package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;

import app.navi.NaviStateHub;
import app.navi.history.NaviController;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.plugin.gestures.GesturesPluginKt;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.view.button.VicsButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The main screen as the launcher opens it: the floating search bar, the map buttons and the my route banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /** The saved routes as a new process finds them: without this, an earlier test's my route stays in the controller. */
    @Before
    public void freshNaviController() {
        NaviController.instance = null;
        NaviController.init(RuntimeEnvironment.getApplication());
    }

    private MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void turningTheScreenLeavesOneMyRouteBannerListeningForRoutes() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        java.lang.reflect.Field field = NaviStateHub.class.getDeclaredField("routeList");
        field.setAccessible(true);
        Observable routes = (Observable) field.get(NaviStateHub.getInstance());
        int listening = routes.countObservers();

        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(listening, routes.countObservers());
    }

    @Test
    public void menuButtonOpensTheSideMenu() throws Exception {
        MainActivity activity = launch();
        ImageView icon = activity.findViewById(R.id.menu_and_back_icon);
        assertEquals(R.drawable.f_hamburger, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Taps.tap(activity.findViewById(R.id.menu_and_back_button));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Taps.screenshot(activity.findViewById(R.id.app_bar), "main_menu"); // draws the drawer's slide
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isDrawerClosed());
    }

    @Test
    public void searchBoxOpensKeywordSearch() {
        MainActivity activity = launch();
        Taps.tap(activity.findViewById(R.id.input_text_area));
        assertEquals(UIFragmentManager.UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
    }

    @Test
    public void voiceButtonOpensVoiceSearch() {
        MainActivity activity = launch();
        Taps.tap(activity.findViewById(R.id.voice_icon_button));
        assertEquals(UIFragmentManager.UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
        // the voice search asks for the microphone first
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void mapButtonsZoomTurnAndTiltTheMapAndVicsTurnsTrafficOnAndOff() throws Exception {
        // a saved my route set to show by itself, started half an hour ago: its banner shows at the foot
        LocationModel tokyo = new LocationModel(35.6812, 139.7671, "東京駅", null, null, null, LocationType.GID, null);
        LocationModel yokohama = new LocationModel(35.4658, 139.6223, "横浜駅", null, null, null, LocationType.GID, null);
        MyRouteDataModel route = new MyRouteDataModel("横浜駅", tokyo, new ArrayList<>(List.of(yokohama)));
        Calendar start = Calendar.getInstance();
        start.set(Calendar.MINUTE, start.get(Calendar.HOUR_OF_DAY) == 0 ? 0 : start.get(Calendar.MINUTE) - 30);
        route.setStartTime(start);
        route.setRepeat(0);
        route.setIsAutoDisplay(true);
        NaviController.instance.addMyRoute(route);
        MainActivity activity = launch();
        TextView eta = activity.findViewById(R.id.myroute_eta);
        for (int i = 0; i < 600 && eta.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Taps.assertOnScreen(activity.findViewById(R.id.myroute_name));
        Taps.screenshot(eta, "main_map_buttons_with_my_route");

        MapboxMap map = MapFacade.getFragment().getMMapboxMap();
        double zoom = map.getCameraState().getZoom();
        Taps.tap(activity.findViewById(R.id.zoom_in));
        assertTrue(map.getCameraState().getZoom() > zoom);
        zoom = map.getCameraState().getZoom();
        Taps.tap(activity.findViewById(R.id.zoom_out));
        assertTrue(map.getCameraState().getZoom() < zoom);

        Object azimuth = MapFacade.getMapAzimuthMode();
        Taps.tap(activity.findViewById(R.id.uikit_id_01aa)); // the compass
        assertNotEquals(azimuth, MapFacade.getMapAzimuthMode());
        assertEquals(MapDimensionMode.TWO_DIMENSIONS, MapFacade.getMapDimensionMode());
        Taps.tap(activity.findViewById(R.id.uikit_id_0711)); // 2D/3D
        assertEquals(MapDimensionMode.THREE_DIMENSIONS, MapFacade.getMapDimensionMode());
        Taps.tap(activity.findViewById(R.id.uikit_id_0711));
        assertEquals(MapDimensionMode.TWO_DIMENSIONS, MapFacade.getMapDimensionMode());

        VicsButton vics = activity.findViewById(R.id.uikit_id_01ab);
        assertEquals("OFF", vics.getText().toString());
        Taps.tap(vics);
        assertTrue(map.getStyle().styleLayerExists("jam_jartic_icon_layer"));
        Taps.tap(vics);
        assertFalse(map.getStyle().styleLayerExists("jam_jartic_icon_layer"));
        assertEquals("OFF", vics.getText().toString());
    }

    @Test
    public void movingTheMapShowsTheReadMapScreenWhoseTrackingButtonGoesBack() {
        MainActivity activity = launch();
        GesturesPluginKt.getGestures(MapFacade.getFragment().getMMapboxMap())
                .dispatchMove(new MoveGestureDetector(activity));
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP, activity.getCurrentFragmentType());
        View readMap = activity.getShownFragment().requireView();
        Taps.assertOnScreen(readMap.findViewById(R.id.input_text_area));
        Taps.assertOnScreen(readMap.findViewById(R.id.zoom_in));
        Taps.tap(readMap.findViewById(R.id.uikit_id_0288));
        assertEquals(UIFragmentManager.UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
    }
}
