package jp.co.weltalin.android.apps.navi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.ShoveGestureDetector;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.generated.FillLayer;
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;
import com.mapbox.maps.plugin.gestures.GesturesPluginKt;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.navi.NaviStateHub;
import app.navi.bridge.RoutePoint;
import app.navi.bridge.RouteResult;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YN_ROUTECALC_STATUS;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The map under the running MainActivity: its gestures, the figures and layers drawn over it,
 * and the traffic detail shown from it. Mapbox is the stand-in, whose map and style hold what the
 * app sets.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private MainActivity activity;

    private MapboxMap launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        MapFragment fragment = MapFacade.getFragment();
        assertNotNull(fragment);
        return fragment.getMMapboxMap();
    }

    @Test
    public void movingTheMapSwitchesTheStartScreenToMapReading() {
        MapboxMap map = launch();
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());

        GesturesPluginKt.getGestures(map).dispatchMove(new MoveGestureDetector(activity));
        ShadowLooper.idleMainLooper();

        assertEquals(UIFragmentType.NORMAL_READ_MAP, activity.getCurrentFragmentType());
    }

    @Test
    public void aLongPressOpensTheSearchForThePressedPlace() {
        MapboxMap map = launch();

        GesturesPluginKt.getGestures(map).dispatchMapLongClick(Point.fromLngLat(139.70, 35.69));
        ShadowLooper.idleMainLooper();

        assertEquals(UIFragmentType.LOCATION_SEARCH, activity.getCurrentFragmentType());
        assertEquals(35.69, activity.getSearchCondition().getLatLng().latitude, 1e-9);
    }

    @Test
    public void shovingTheMapUpShowsTheBuildings() {
        MapboxMap map = launch();
        Style style = map.getStyle();
        // The map style's building layer (the stand-in style starts empty).
        LayerUtils.addLayer(style, new FillLayer("building", "composite"));
        map.setCamera(new CameraOptions.Builder().pitch(45.0).build());

        GesturesPluginKt.getGestures(map).dispatchShove(new ShoveGestureDetector(activity));

        assertEquals(Visibility.VISIBLE, LayerUtils.getLayer(style, "building").getVisibility());
    }

    @Test
    public void calculatedRoutesAreDrawnAsLines() {
        MapboxMap map = launch();
        YNNaviWrapper.RouteData route = new YNNaviWrapper.RouteData();
        route.routeName = "recommended";
        route.segments = new ArrayList<>();
        for (double[] p : new double[][] {{35.681, 139.767}, {35.690, 139.700}}) {
            RoutePoint point = new RoutePoint();
            point.latitude = p[0];
            point.longitude = p[1];
            route.segments.add(point);
        }
        RouteResult result = new RouteResult();
        result.status = YN_ROUTECALC_STATUS.OK;
        List<YNNaviWrapper.RouteData> routes = Collections.singletonList(route);

        // As the engine's answer reaches the hub that the map observes.
        NaviStateHub.getInstance().onRouteCalculated(result, routes, YNNaviWrapper.YNRouteCalcType.Calc_New);
        ShadowLooper.idleMainLooper();

        assertTrue(map.getStyle().styleLayerExists("route_line_layer_0"));
        assertTrue(map.getStyle().styleSourceExists("route_line_source_0"));
    }

    @Test
    public void theVicsButtonsCallAddsTheJamLayers() {
        MapboxMap map = launch();

        activity.openVicsInfo();
        ShadowLooper.idleMainLooper();

        assertTrue(map.getStyle().styleLayerExists("jam_jartic_icon_layer"));
    }

    @Test
    public void jamDetailShowsTheRegulationAndCauseItWasHanded() {
        launch();

        // As a tap on a jam icon hands its properties to the activity.
        activity.showJamInfo("通行止め", "工事");
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView reg = dialog.findViewById(R.id.id_vics_info_detail_reg);
        TextView cause = dialog.findViewById(R.id.id_vics_info_detail_cause);
        assertEquals("規制：通行止め", reg.getText().toString());
        assertEquals("原因：工事", cause.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.id_vics_info_detail_period).getVisibility());
    }

    @Test
    public void theLocationPuckIsShownWithTheCarIcon() {
        launch();
        com.mapbox.maps.MapView mapView = MapFacade.getFragment().getMapView();
        com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin location =
                com.mapbox.maps.plugin.locationcomponent.LocationComponentKt.getLocation(mapView);

        assertTrue(location.getEnabled());
        assertNotNull(location.getLocationProvider());
        // The car icon is the puck's turning image.
        assertNotNull(((com.mapbox.maps.plugin.LocationPuck2D) location.getSettings().getLocationPuck()).getBearingImage());
    }

    @Test
    public void theCameraFollowsTheMatchedPosition() {
        MapboxMap map = launch();
        YNNaviWrapper.MatchingState matched = new YNNaviWrapper.MatchingState();
        matched.latitude = 34.70;
        matched.longitude = 135.50;
        matched.accuracy = 270; // the course
        matched.speed = 12;

        // As the engine wrapper hands a matched position to its listener.
        NaviStateHub.getInstance().onLaneInfo(matched);
        ShadowLooper.idleMainLooper();

        assertEquals(34.70, map.getCameraState().getCenter().latitude(), 1e-6);
        assertEquals(135.50, map.getCameraState().getCenter().longitude(), 1e-6);
        // The speed that the zoom and the speed limit sign go by is the matched speed, not the course.
        assertEquals(12.0, MapFacade.getSpeed(), 0);
    }

    @Test
    public void speedCamerasOfTheShownAreaAreDrawnFromTheOrbisService() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = ("{\"response\":{\"docs\":[{\"strKey\":\"k1\",\"strGeoHash\":\"xpu\","
                + "\"intRoadType\":1,\"doubleLon\":141.35,\"doubleLat\":43.06,\"intDirection\":90,"
                + "\"isValid\":1,\"poiType\":101,\"carnaviAdfInfo1\":\"a,b,1,1F,0,90,0,0,0,43.06,141.35,90.0\"}]}}")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/orbis", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            MapboxMap map = launch();
            // The app_info answer names the speed camera service (here on this machine).
            AppInfo.API.setAppUrl(new JSONObject("{\"Urls\":[{\"Type\":\"speedcamera\",\"Url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/orbis\"}]}"));

            // The map comes to rest over Sapporo at street zoom: its cells are asked for.
            map.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(141.35, 43.06)).zoom(14.0).build());
            GeoJsonSource source = null;
            for (int i = 0; i < 600 && (source == null || source.getData() == null || !source.getData().contains("141.35")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                source = (GeoJsonSource) SourceUtils.getSource(map.getStyle(), "orbis_icon_source");
            }

            assertTrue(source.getData().contains("141.35"));
            assertTrue(map.getStyle().styleLayerExists("orbis_icon_layer"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anOrbisRequestIsResentAfterAnEarlierRequestUsedUpItsResends() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = ("{\"response\":{\"docs\":[{\"strKey\":\"k2\",\"strGeoHash\":\"wvu\","
                + "\"intRoadType\":1,\"doubleLon\":130.40,\"doubleLat\":33.59,\"intDirection\":90,"
                + "\"isValid\":1,\"poiType\":101,\"carnaviAdfInfo1\":\"a,b,1,1F,0,90,0,0,0,33.59,130.40,90.0\"}]}}")
                .getBytes(StandardCharsets.UTF_8);
        AtomicInteger requests = new AtomicInteger();
        // busy for the first five requests: the first area's and its three resends, then the second area's
        server.createContext("/orbis", exchange -> {
            boolean busy = requests.incrementAndGet() <= 5;
            exchange.sendResponseHeaders(busy ? 503 : 200, busy ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(busy ? new byte[0] : body);
            }
        });
        server.start();
        try {
            MapboxMap map = launch();
            AppInfo.API.setAppUrl(new JSONObject("{\"Urls\":[{\"Type\":\"speedcamera\",\"Url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/orbis\"}]}"));

            // the map rests over Nagoya while the service is busy: its request goes four times and is given up
            map.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(136.90, 35.17)).zoom(14.0).build());
            for (int i = 0; i < 600 && requests.get() < 4; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // then over Fukuoka: its request is resent once the service answers again, and its cameras drawn
            map.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(130.40, 33.59)).zoom(14.0).build());
            GeoJsonSource source = null;
            for (int i = 0; i < 600 && (source == null || source.getData() == null || !source.getData().contains("130.4")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                source = (GeoJsonSource) SourceUtils.getSource(map.getStyle(), "orbis_icon_source");
            }

            assertTrue(source.getData().contains("130.4"));
            assertEquals(6, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
