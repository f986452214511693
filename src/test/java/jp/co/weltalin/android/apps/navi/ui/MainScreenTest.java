package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import android.view.View;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.plugin.gestures.GesturesPluginKt;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.ui.view.button.VicsButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The main screen as the launcher opens it: the floating search bar and the map buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    private MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void menuButtonOpensTheSideMenu() throws Exception {
        MainActivity activity = launch();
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
    public void mapButtonsZoomTurnAndTiltTheMapAndVicsTurnsTrafficOnAndOff() {
        MainActivity activity = launch();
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
        Object dimension = MapFacade.getMapDimensionMode();
        Taps.tap(activity.findViewById(R.id.uikit_id_0711)); // 2D/3D
        assertNotEquals(dimension, MapFacade.getMapDimensionMode());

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
