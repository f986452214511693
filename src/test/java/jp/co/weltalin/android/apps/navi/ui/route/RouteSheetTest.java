package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.DialogFragment;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.plugin.gestures.GesturesPluginKt;

import app.domain.DomainRegistry;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import io.flutter.plugin.common.MethodChannel;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;
import navi.model.CongestionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webapi.ReverseGeocoderStub;

/**
 * The screens that the Flutter sheet's buttons open (their Dart side sends what the button sends):
 * the guidance sheet's pause, the main sheet's parking place with its adjuster.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSheetTest {

    /** Waits up to 30 s for what other threads bring to the main looper. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int left() {
        return NaviStateHub.getInstance().getRouteResult().currentPoint.laneInfo.destinationDistance;
    }

    /** Android's part: the commands that the app started the guidance service with reach it, in order. */
    static void serve(ServiceController<OnNaviService> service) {
        Intent sent;
        while ((sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (OnNaviService.class.getName().equals(sent.getComponent().getClassName())) {
                service.withIntent(sent).startCommand(0, 1);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theGuidanceSheetsPauseShowsTheSuspendedGuidanceAndItsResumeGuidesOn() throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        ServiceController<OnNaviService> service = Robolectric.buildService(OnNaviService.class).create();
        RouteGuidanceTest.tab(activity, ConditionTab.RECOMMEND);   // the general road route
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        RouteGuidanceTest.drive(0.25);
        serve(service);
        RouteGuidanceTest.sheet("pauseNavigation");
        serve(service);
        assertEquals(UIFragmentType.NAVI_SUSPEND, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.navi_suspend_stop_button));
        // the same button of the sheet resumes: the guidance screen, no longer paused
        int paused = left();
        RouteGuidanceTest.sheet("pauseNavigation");
        serve(service);
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        RouteGuidanceTest.drive(0.5);
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        assertTrue(left() < paused - 50000);
        Taps.assertOnScreen(activity.findViewById(R.id.destinationInfo));
    }

    @Test
    public void theSuspendScreensEntireRouteButtonResumesTheGuidance() throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        ServiceController<OnNaviService> service = Robolectric.buildService(OnNaviService.class).create();
        RouteGuidanceTest.tab(activity, ConditionTab.RECOMMEND);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        RouteGuidanceTest.drive(0.25);
        RouteGuidanceTest.sheet("pauseNavigation");
        serve(service);
        assertEquals(UIFragmentType.NAVI_SUSPEND, activity.getCurrentFragmentType());
        int paused = left();
        Taps.tap(activity.findViewById(R.id.entire_route_button));
        serve(service);
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        RouteGuidanceTest.drive(0.5);
        assertTrue(left() < paused - 50000);
    }

    @Test
    public void theGuidanceSheetsStopEndsTheGuidance() throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        RouteGuidanceTest.tab(activity, ConditionTab.RECOMMEND);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        RouteGuidanceTest.drive(0.25);
        RouteGuidanceTest.sheet("stopNavigation");
        // the sheet's stop asks first; the user answers yes
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("stop_navi_dialog_fragment");
        Taps.tap(((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        // the engine guides no more: driving on to the goal changes nothing and brings no arrival
        int stopped = left();
        RouteGuidanceTest.drive(0.75);
        RouteGuidanceTest.drive(1);
        assertEquals(stopped, left());
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
    }

    /**
     * The main sheet's parking button, as its Dart side sends it, for a user to whom the parking shortcut
     * was offered before: the code names the shortcut's id blank, which Android refuses, so a first offer
     * a second after the parking screen opens ends the app.
     */
    static void parkingButton(MainActivity activity) {
        DomainRegistry.getInstance().getServiceC().getServiceD().getShortcutShown().set(true);
        new MethodChannel(FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger(), "")
                .invokeMethod("showParkingPoint", null);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.PARKING_LOCATION, activity.getCurrentFragmentType());
    }

    @Test
    public void theParkingButtonMarksTheParkingPlaceWhichTheAdjusterMoves() throws Exception {
        try (ReverseGeocoderStub geocoder = new ReverseGeocoderStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":"
                     + "[{\"Type\":\"reversegeocoder\",\"Url\":\"" + geocoder.url() + "\"}]}]}")) {
            System.setProperty("appinfo.url", appInfo.url());
            parkAndMove(geocoder);
        } finally {
            System.clearProperty("appinfo.url");
        }
    }

    @Test
    public void theAdjustersGeocodeFailureAfterTheUserWentBackIsToldWithoutEndingTheApp() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> escaped = new AtomicReference<>();
        // the geocoder takes the request and fails it only when it closes
        try (ServerSocket geocoder = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":"
                     + "[{\"Type\":\"reversegeocoder\",\"Url\":\"" + url(geocoder) + "\"}]}]}")) {
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = RouteGuidanceTest.launch();
            idleUntil(() -> url(geocoder).equals(AppInfo.API.getUrl("reversegeocoder")));
            parkingButton(activity);
            Taps.tap(activity.findViewById(R.id.simple_alternative_option2));
            // On a device an exception that escapes the main thread ends the app.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped.set(e));
            Taps.tap(activity.findViewById(R.id.parkingplace_setting_here_button));
            Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.simple_alternative_back));
            assertEquals(UIFragmentType.PARKING_LOCATION, activity.getCurrentFragmentType());
            geocoder.close();
            String failed = activity.getString(R.string.parkingplace_locationfetch_error_message);
            idleUntil(() -> ShadowToast.showedToast(failed) || escaped.get() != null);
            assertNull(escaped.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            System.clearProperty("appinfo.url");
        }
    }

    private static String url(ServerSocket server) {
        return "http://127.0.0.1:" + server.getLocalPort() + "/geo/reverse";
    }

    private void parkAndMove(ReverseGeocoderStub geocoder) throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.launch();
        idleUntil(() -> geocoder.url().equals(AppInfo.API.getUrl("reversegeocoder"))); // not an earlier test's
        parkingButton(activity);
        Taps.assertOnScreen(activity.findViewById(R.id.parkingplace_posted_time_view));
        Taps.tap(activity.findViewById(R.id.simple_alternative_option2));
        assertEquals(UIFragmentType.PARKING_AJUSTER, activity.getCurrentFragmentType());
        // the user pans the map a little off the present position and taps "here"
        MapboxMap map = MapFacade.getFragment().getMMapboxMap();
        map.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(139.7690, 35.6830)).build());
        GesturesPluginKt.getGestures(map).dispatchMove(new MoveGestureDetector(activity));
        ShadowLooper.idleMainLooper();
        Taps.tap(activity.findViewById(R.id.parkingplace_setting_here_button));
        // once the reverse geocoder has answered, the parking place is at the map's centre
        idleUntil(() -> activity.getCurrentFragmentType() == UIFragmentType.PARKING_LOCATION);
        Taps.assertOnScreen(activity.findViewById(R.id.parkingplace_posted_time_view));
        CongestionInfo parking = NaviController.instance.getParkingInfo();
        assertEquals(35.6830, parking.getLatitude(), 1e-6);
        assertEquals(139.7690, parking.getLongitude(), 1e-6);
    }
}
