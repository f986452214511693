package jp.co.weltalin.android.apps.navi.ui.domicileMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.mapbox.maps.MapboxMap;

import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.APIAddressDirectory;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleList;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import webapi.LocalSearchStub;
import webapi.LocalSearchStub.Area;
import webapi.ReverseGeocoderStub;

/** Home registered by drilling down the address list, work on the map and at a city drilled down to, and brand icons turned off, all from the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceSettingsTest {

    private LocalSearchStub server;
    private ReverseGeocoderStub geocoder;
    private AppInfoServerStub appInfo;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalSearchStub()
                .add(new Area("13", "", "東京都", "とうきょうと", 35.6895, 139.6917))
                .add(new Area("13101", "13", "千代田区", "ちよだく", 35.6940, 139.7536))
                .add(new Area("13103", "13", "港区", "みなとく", 35.6581, 139.7516))
                .add(new Area("13101001", "13101", "大手町", "おおてまち", 35.6867, 139.7639));
        geocoder = new ReverseGeocoderStub();
        appInfo = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray().put(new JSONObject()
                .put("Category", "app_url").put("Urls", new JSONArray()
                        .put(new JSONObject().put("Type", "addressdirectory").put("Url", server.directoryUrl()))
                        .put(new JSONObject().put("Type", "reversegeocoder").put("Url", geocoder.url())))))
                .toString());
        System.setProperty("appinfo.url", appInfo.url());
        // the directory's address is kept for the process once read: this test's server, not an earlier test's
        ReflectionHelpers.setField(APIAddressDirectory.API, "mUrl", null);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idleUntil(() -> server.directoryUrl().equals(AppInfo.API.getUrl("addressdirectory"))); // not an earlier test's
    }

    @After
    public void tearDown() {
        System.clearProperty("appinfo.url");
        appInfo.close();
        geocoder.close();
        server.close();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The drawer slides as the window draws its frames. */
    private void frames() {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            root.draw(new android.graphics.Canvas(frame));
        }
    }

    private void openFromMenu(UIFragmentType type) {
        Taps.tap(activity.findViewById(R.id.menu_and_back_button));
        frames();
        ListView list = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (type.name().equals(((MenuItem2) list.getItemAtPosition(i)).getKey())) {
                list.setSelection(i);
                frames();
                Taps.tapItem(list, i);
                frames();
            }
        }
        assertEquals(type, activity.getCurrentFragmentType());
    }

    private View screen() {
        return activity.getShownFragment().requireView();
    }

    private ListView rowsOf(int id) throws InterruptedException {
        ListView list = screen().findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** Taps the row of the address list that names the place. */
    private void tapAddress(String name) throws Exception {
        ListView list = rowsOf(R.id.search_id_00e4);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressItem) list.getItemAtPosition(i)).getName())) {
                Taps.tapItem(list, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Answers yes to the register screen's dialog, that the balloon opens once the reverse geocoder answered. */
    private void confirm() throws Exception {
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SimpleDialog));
        SimpleDialog dialog = (SimpleDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimpleDialog).findFirst().get();
        View yes = Taps.assertOnScreen(dialog.getDialog().findViewById(R.id.right_button));
        Taps.tap(yes);
        assertFalse(dialog.getDialog().isShowing());
    }

    @Test
    public void homeIsRegisteredAtTheAddressDrilledDownToAndWorkOnTheMapAndAtACity() throws Exception {
        openFromMenu(UIFragmentType.DOMICILE_MENU);
        Taps.screenshot(screen(), "domicile_menu");
        ListView menu = ((SimpleList) screen().findViewById(R.id.search_id_01f9)).getListView();
        Taps.tapItem(menu, 1);
        assertEquals(UIFragmentType.DOMICILE_ADDRESS_SELECT, activity.getCurrentFragmentType());

        ListView prefectures = screen().findViewById(R.id.search_id_00e1);
        Taps.tapItem(prefectures, 1);
        Taps.tapItem(prefectures, 2);
        tapAddress("千代田区");
        Taps.screenshot(screen(), "domicile_address_select");
        tapAddress("大手町");
        assertEquals(UIFragmentType.DOMICILE_REGISTER, activity.getCurrentFragmentType());
        // the balloon is tapped once the map has moved to the area that the directory answered
        MapboxMap map = MapFacade.getFragment().getMMapboxMap();
        idleUntil(() -> Math.abs(map.getCameraState().getCenter().latitude() - 35.6867) < 1e-4);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("=13101001")));

        Taps.screenshot(screen(), "domicile_register");
        Taps.tap(screen().findViewById(R.id.domicile_register_balloon));
        confirm();
        assertEquals("東京都", NaviController.instance.getDomicile().getName());
        // at the picked area, not the present position
        assertEquals(35.6867, NaviController.instance.getDomicile().getLat(), 1e-4);
        assertEquals(139.7639, NaviController.instance.getDomicile().getLng(), 1e-4);

        openFromMenu(UIFragmentType.WORKPLACE_MENU);
        Taps.tapItem(((SimpleList) screen().findViewById(R.id.workplace_menu_list)).getListView(), 0);
        assertEquals(UIFragmentType.WORKPLACE_REGISTER, activity.getCurrentFragmentType());
        Taps.tap(screen().findViewById(R.id.button_go_there));
        confirm();
        assertEquals("東京都千代田区丸の内1丁目", NaviController.instance.getWorkplace().getName());

        // work again, at the city drilled down to, by the list's draw-map button
        openFromMenu(UIFragmentType.WORKPLACE_MENU);
        Taps.tapItem(((SimpleList) screen().findViewById(R.id.workplace_menu_list)).getListView(), 1);
        assertEquals(UIFragmentType.WORKPLACE_ADDRESS_SELECT, activity.getCurrentFragmentType());
        ListView regions = screen().findViewById(R.id.expandable_listview_world_address);
        Taps.tapItem(regions, 1);
        Taps.tapItem(regions, 2);
        ListView cities = rowsOf(R.id.address_layout_primary_list);
        for (int i = 0; i < cities.getCount(); i++) {
            if ("千代田区".equals(((jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressItem) cities.getItemAtPosition(i)).getName())) {
                Taps.tapItem(cities, i);
            }
        }
        assertEquals(UIFragmentType.WORKPLACE_ADDRESS_SELECT, activity.getCurrentFragmentType());
        TextView title = screen().findViewById(R.id.address_layout_title);
        idleUntil(() -> title.getText().toString().contains("千代田区"));
        assertTrue(Taps.assertOnScreen(title).getText().toString().contains("千代田区"));
        Taps.assertOnScreen(screen().findViewById(R.id.simple_appbar));
        Taps.screenshot(screen(), "workplace_address_list");

        Taps.tap(screen().findViewById(R.id.address_draw_map_button));
        assertEquals(UIFragmentType.WORKPLACE_REGISTER, activity.getCurrentFragmentType());
        idleUntil(() -> Math.abs(map.getCameraState().getCenter().latitude() - 35.6940) < 1e-4);
        Taps.tap(screen().findViewById(R.id.button_go_there));
        confirm();
        assertEquals(35.6940, NaviController.instance.getWorkplace().getLat(), 1e-4);
        assertEquals(139.7536, NaviController.instance.getWorkplace().getLng(), 1e-4);

        // home stays registered: the home menu's back shows the search around home
        assertTrue(NaviController.instance.isDomicileRegistered());
        openFromMenu(UIFragmentType.DOMICILE_MENU);
        Taps.tap(screen().findViewById(R.id.simple_alternative_back));
        assertEquals(UIFragmentType.LOCATION_SEARCH, activity.getCurrentFragmentType());
    }

    @Test
    public void anAreaWithoutItsReadingIsListedAmongTheOthers() throws Exception {
        server.add(new Area("13104", "13", "新宿区", null, 35.6938, 139.7034));
        openFromMenu(UIFragmentType.DOMICILE_MENU);
        Taps.tapItem(((SimpleList) screen().findViewById(R.id.search_id_01f9)).getListView(), 1);
        ListView prefectures = screen().findViewById(R.id.search_id_00e1);
        Taps.tapItem(prefectures, 1);
        Taps.tapItem(prefectures, 2);
        ListView cities = rowsOf(R.id.search_id_00e4);
        assertTrue(java.util.stream.IntStream.range(0, cities.getCount()).anyMatch(i -> "新宿区".equals(
                ((jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressItem) cities.getItemAtPosition(i)).getName())));
    }

    /** The reverse geocoder, asked from the balloon, fails after the user has gone back from the register screen. */
    @Test
    public void aBalloonLookupFailingAfterTheRegisterScreenIsLeftLeavesTheAppRunning() throws Exception {
        openFromMenu(UIFragmentType.DOMICILE_MENU);
        Taps.tapItem(((SimpleList) screen().findViewById(R.id.search_id_01f9)).getListView(), 0);
        assertEquals(UIFragmentType.DOMICILE_REGISTER, activity.getCurrentFragmentType());
        int port = java.net.URI.create(geocoder.url()).getPort();
        geocoder.close();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> escaped = new AtomicReference<>();
        // On a device an uncaught exception ends the app.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped.set(e));
        try {
            try (ServerSocket slow = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                Taps.tap(screen().findViewById(R.id.domicile_register_balloon));
                Socket asked = slow.accept();
                Taps.tap(screen().findViewById(R.id.simple_alternative_back));
                assertEquals(UIFragmentType.DOMICILE_MENU, activity.getCurrentFragmentType());
                asked.close(); // the geocoder fails, with no answer
            }
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertNull(escaped.get());
            assertEquals(UIFragmentType.DOMICILE_MENU, activity.getCurrentFragmentType());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The first layer's first group opens; its first icon as the list shows it. */
    private CheckedTextView firstBrandIcon() {
        Taps.tapItem((ListView) screen().findViewById(R.id.brand_icon_list_view), 0);
        assertEquals(UIFragmentType.BRANDICON_CONFIG_SECOND, activity.getCurrentFragmentType());
        ListView icons = screen().findViewById(R.id.brand_icon_list_view);
        return Taps.assertOnScreen((CheckedTextView) icons.getChildAt(0));
    }

    @Test
    public void aBrandIconTurnedOffIsFoundOffAgain() throws Exception {
        openFromMenu(UIFragmentType.BRANDICON_CONFIG);
        Taps.screenshot(screen(), "brand_icon_config");
        Taps.tap(firstBrandIcon());
        Taps.tap(screen().findViewById(R.id.simple_alternative_back));
        CheckedTextView icon = firstBrandIcon();
        assertTrue(icon.isChecked());

        Taps.tap(icon);
        Taps.screenshot(icon, "brand_icon_config_second");
        // the button over the icons is as wide as its row
        View all = Taps.assertOnScreen(screen().findViewById(R.id.hole_item));
        assertEquals(((View) all.getParent()).getWidth(), all.findViewById(R.id.base).getWidth());
        Taps.tap(screen().findViewById(R.id.simple_alternative_back));
        assertFalse(firstBrandIcon().isChecked());
    }
}
