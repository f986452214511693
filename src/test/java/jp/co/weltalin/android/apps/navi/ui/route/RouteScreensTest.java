package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.experiment.ExperimentManager;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.settings2.stub.AppSettingsServerStub;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.banner.FooterMyRouteInfoFragment;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.ui.menu.SideMenuTest;
import jp.co.weltalin.android.apps.navi.ui.naviSoundOnly.NaviSoundOnlyFragment;
import jp.co.weltalin.android.apps.navi.ui.routeFb.RouteFbFragment;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.stub.SignInServerStub;
import mycar.MyCarManager;
import mycar.stub.MyCarServerStub;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import webapi.ReverseGeocoderStub;

/**
 * The route screens that route select's buttons open (the toll road detail of the toll route tab,
 * with each leg's distance and arrival time), route select held sideways (its tabs, details and start
 * button), route select's fuel cost of the signed-in user's car
 * (from the car service's stand-in, which the app settings name), the message that route select's
 * send shares (with the short link of each of the route's URLs) and, for the fragments that no
 * screen type names, each shown over the start screen. Each shows its own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteScreensTest {

    static final double[] YOKOHAMA = {35.4658, 139.6223};

    @After
    public void forgetTheCars() {
        MyCarManager.INSTANCE.clearCache();
    }

    private static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View shown(MainActivity activity, int id) {
        View view = activity.getShownFragment().requireView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    @Test
    public void normalDriveIsTheStartScreenWithItsInputBar() {
        MainActivity activity = launch();
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        shown(activity, R.id.app_bar);
    }

    @Test
    public void viaConfigOpensFromRouteSelectWithTheGoal() throws Exception {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        // signed out: the route's fuel cost is 未登録 in red, and its touch offers to register a car
        TextView fuel = (TextView) shown(activity, R.id.route_id_0645);
        assertEquals("未登録", fuel.getText().toString());
        assertEquals(activity.getColor(R.color.gas_mark_red), fuel.getCurrentTextColor());
        assertTrue(Color.red(fuel.getCurrentTextColor()) > 0xc0 && Color.green(fuel.getCurrentTextColor()) < 0x60);
        Taps.tap(fuel);
        Dialog register = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("register_my_car_dialog_fragment")).getDialog();
        assertEquals("マイカー登録する", ((TextView) register.findViewById(R.id.register_button)).getText().toString());
        Taps.tap(register.findViewById(R.id.back_button));
        Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option2));
        assertEquals(UIFragmentType.VIA_CONFIG, activity.getCurrentFragmentType());
        TextView goal = Taps.assertOnScreen(activity.findViewById(R.id.fragment_via_config_GoalPoint_Text));
        assertEquals("名古屋駅", goal.getText().toString());
        Taps.assertOnScreen(shown(activity, R.id.fragment_via_config_ViaOKButton));
        // a departure two hours on, then an arrival: each time back on route select, searched again for it
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        String hhmm = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        for (int choice : new int[] {R.id.start, R.id.uikit_id_02f8}) {
            if (choice != R.id.start) {
                Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option2));
            }
            Taps.tap(shown(activity, R.id.time));
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("start_goal_time")).getDialog();
            Taps.tap(dialog.findViewById(R.id.uikit_id_01b6));
            Taps.tap(dialog.findViewById(choice));
            ((DatePicker) Taps.assertOnScreen(dialog.findViewById(R.id.uikit_id_01c1)))
                    .updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
            TimePicker time = Taps.assertOnScreen(dialog.findViewById(R.id.time));
            time.setHour(at.get(Calendar.HOUR_OF_DAY));
            time.setMinute(at.get(Calendar.MINUTE));
            Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
            Taps.tap(activity.findViewById(R.id.common_app_bar).findViewById(R.id.simple_alternative_back));
            RouteGuidanceTest.awaitSearch(before);
            assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
            // route select's departure ("M/d HH:mm発") or arrival ("HH:mm着")
            TextView shownTime = activity.findViewById(choice == R.id.start ? R.id.route_id_04eb : R.id.route_id_04e2);
            assertTrue(shownTime.getText().toString(), shownTime.getText().toString().contains(hhmm));
        }
    }

    @Test
    public void aRouteSearchKeepsTheExperimentUserId() throws Exception {
        MainActivity activity = RouteGuidanceTest.launch();
        String userId = ExperimentManager.instance.getUserId(activity);
        RouteGuidanceTest.routeSelect(activity, RouteGuidanceTest.NAGOYA, "名古屋駅");
        assertEquals(userId, NaviController.instance.getAbTestUserId());
    }

    @Test
    @Config(qualifiers = "land")
    public void sidewaysEachRouteTabTakesATouchAndTheStartButtonStartsGuidance() throws Exception {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        // held sideways, the tabs lie under the toolbar and each shows its own route's distance
        for (ConditionTab condition : new ConditionTab[]{ConditionTab.HIGHWAY, ConditionTab.RECOMMEND}) {
            RouteGuidanceTest.tab(activity, condition);
            YNNaviWrapper.RouteData route = null;
            for (YNNaviWrapper.RouteData data : NaviStateHub.getInstance().getRoutes()) {
                if (ConditionTab.tabCondition(data.routeName) == condition) route = data;
            }
            TextView distance = Taps.assertOnScreen(activity.findViewById(R.id.route_id_01f2));
            assertEquals(UiUtils.formatDistanceWithComma(route.jamDistance), distance.getText().toString());
        }
        // the details that do not fit under the tabs scroll up under the finger: the arrival time
        View arrival = activity.findViewById(R.id.route_id_04e2);
        View details = (View) activity.findViewById(R.id.route_select_tab_view).getParent();
        TollRouteGuidanceTest.drag(details, -120);
        Taps.assertOnScreen(arrival);
        Taps.screenshot(arrival, "route_select_sideways_scrolled");
        TollRouteGuidanceTest.drag(details, 120);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
    }

    @Test
    public void aMyRouteSavedFromRouteSelectOpensItsDetailAndIsStoredOnce() throws Exception {
        try (ReverseGeocoderStub geocoder = new ReverseGeocoderStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":"
                     + "[{\"Type\":\"reversegeocoder\",\"Url\":\"" + geocoder.url() + "\"}]}]}")) {
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = RouteGuidanceTest.routeSelect();
            for (int i = 0; i < 600 && !geocoder.url().equals(AppInfo.API.getUrl("reversegeocoder")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            int stored = NaviController.instance.getMyRoutes(20).size();
            // the toolbar's menu, its my route row, then the save dialog's save button (its labels take the touch's end)
            Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option3));
            ViewGroup screen = (ViewGroup) activity.getShownFragment().requireView();
            Taps.tapItem((ListView) screen.getChildAt(screen.getChildCount() - 1), 1);
            SimpleDialog save = null;
            for (int i = 0; i < 600 && save == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof SimpleDialog) save = (SimpleDialog) f;
                }
            }
            Taps.tap(save.getDialog().findViewById(R.id.right_button));
            // the next dialog's button that opens the detail: its label is a hidden (blank) string, and
            // AlertDialog hides a button without a label, so it is pressed as the dialog holds it
            AlertDialog sent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(sent.isShowing());
            sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(UIFragmentType.MYROUTE_DETAIL, activity.getCurrentFragmentType());
            Taps.assertOnScreen(activity.findViewById(R.id.top_bar));
            assertEquals(stored + 1, NaviController.instance.getMyRoutes(20).size());
            MyRouteDataModel route = activity.getSelectedMyRoute();
            assertEquals("名古屋駅", route.getRouteTitle());
            // the detail's back goes to my routes, which lists the route once
            Taps.tap(activity.findViewById(R.id.top_bar).findViewById(R.id.simple_alternative_back));
            assertEquals(UIFragmentType.MYROUTE_SELECT, activity.getCurrentFragmentType());
            ListView routes = (ListView) shown(activity, R.id.start_id_01db);
            assertEquals(stored + 1, routes.getCount());
            int named = 0;
            for (int i = 0; i < routes.getCount(); i++) {
                if ("名古屋駅".equals(((MyRouteDataModel) routes.getItemAtPosition(i)).getRouteTitle())) named++;
            }
            assertEquals(1, named);
            Taps.assertOnScreen(routes.getChildAt(routes.getCount() - 1).findViewById(R.id.title));
            // my routes' close goes back to route select, whose back goes back to the main screen
            Taps.tap(RouteScreensFromMenuTest.myRoutesClose(activity));
            assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
            Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_back));
            assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        } finally {
            System.clearProperty("appinfo.url");
        }
    }

    @Test
    public void aRouteSentFromRouteSelectCarriesTheShortLinkOfEachOfItsUrls() throws Exception {
        // the shortener's stand-in: the n-th URL it is given becomes https://s.example/n
        AtomicInteger asked = new AtomicInteger();
        HttpServer shortener = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        shortener.createContext("/shorten", exchange -> {
            byte[] body = ("{\"ResultSet\":{\"Result\":{\"ShortUrl\":\"https://s.example/" + asked.getAndIncrement() + "\"}}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        shortener.start();
        String shortUrl = "http://127.0.0.1:" + shortener.getAddress().getPort() + "/shorten";
        try (ReverseGeocoderStub geocoder = new ReverseGeocoderStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":"
                     + "[{\"Type\":\"reversegeocoder\",\"Url\":\"" + geocoder.url() + "\"},"
                     + "{\"Type\":\"shorturl\",\"Url\":\"" + shortUrl + "\"}]}]}")) {
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = RouteGuidanceTest.routeSelect();
            idleUntil(() -> shortUrl.equals(AppInfo.API.getUrl("shorturl")));
            // the toolbar's menu, its send row, then the send dialog's send button
            Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option3));
            ViewGroup screen = (ViewGroup) activity.getShownFragment().requireView();
            Taps.tapItem((ListView) screen.getChildAt(screen.getChildCount() - 1), 0);
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("share") != null);
            ShadowLooper.idleMainLooper();
            AlertDialog share = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share")).getDialog();
            Taps.tap(share.getButton(DialogInterface.BUTTON_POSITIVE));
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            // the route's two URLs (from here to the goal, and the route as searched) were shortened, and both go out
            assertEquals(2, asked.get());
            assertTrue(text, text.contains("https://s.example/0\n"));
            assertTrue(text, text.contains("https://s.example/1\n"));
        } finally {
            System.clearProperty("appinfo.url");
            shortener.stop(0);
        }
    }

    @Test
    public void turningTheScreenWhileTheSaveDialogShowsClosesIt() throws Exception {
        try (ReverseGeocoderStub geocoder = new ReverseGeocoderStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":"
                     + "[{\"Type\":\"reversegeocoder\",\"Url\":\"" + geocoder.url() + "\"}]}]}")) {
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = RouteGuidanceTest.routeSelect();
            idleUntil(() -> geocoder.url().equals(AppInfo.API.getUrl("reversegeocoder")));
            Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option3));
            ViewGroup screen = (ViewGroup) activity.getShownFragment().requireView();
            Taps.tapItem((ListView) screen.getChildAt(screen.getChildCount() - 1), 1);
            idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SimpleDialog));
            assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SimpleDialog));

            Configuration sideways = new Configuration(activity.getResources().getConfiguration());
            sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
            ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
            controller.configurationChange(sideways);
            ShadowLooper.idleMainLooper();
            // the dialog's listeners went with the old screen: the restored one closes
            assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SimpleDialog));
        } finally {
            System.clearProperty("appinfo.url");
        }
    }

    @Test
    public void routeSelectBackFromTheBackgroundStillTakesTheSignInResult() throws Exception {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop();
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
        assertTrue(EventBus.getDefault().isRegistered(activity.getShownFragment()));
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The first number in the view's text. */
    private static double number(View view) {
        Matcher m = Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(((TextView) view).getText());
        assertTrue(m.find());
        return Double.parseDouble(m.group());
    }

    /**
     * The app started at Tokyo Station with the car service (the app settings name it) holding the user's
     * car, its image and the gasoline price; the user signs in from the side menu's footer, and the menu,
     * opened again, shows the car's image.
     */
    private static MainActivity signedInWithACar(SignInServerStub signIn, MyCarServerStub cars, String carData) throws Exception {
        Bitmap blue = Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        cars.setCars("hanako", "http://127.0.0.1:9/mycar/edit", carData.replace("IMAGE", cars.image(png.toByteArray())));
        cars.setLinkInfo(174.5, null, null, null, null);
        YConnectServer.setBaseUrl(signIn.baseUrl());
        System.setProperty("mycar.resale.url", cars.resaleUrl());
        MainActivity activity = RouteGuidanceTest.launch();
        ListView menu = activity.findViewById(R.id.menu_list);
        int footer = SideMenuTest.rowOf(menu, MenuItem2.ItemType.FOOTER);
        Taps.tapItem(SideMenuTest.openMenuAt(activity, footer), footer);
        SideMenuTest.frames(activity);
        SideMenuTest.signInOnThePage(activity, signIn);
        SideMenuTest.openMenuAt(activity, 0);
        ImageView car = activity.findViewById(R.id.menu_drive_record_car_image);
        idleUntil(() -> car.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) car.getDrawable()).getBitmap().getPixel(1, 1) == Color.BLUE);
        Taps.assertOnScreen(car);
        assertEquals(Color.BLUE, ((BitmapDrawable) car.getDrawable()).getBitmap().getPixel(1, 1));
        activity.onBackPressed();   // closes the menu
        SideMenuTest.frames(activity);
        return activity;
    }

    private static AppSettingsServerStub settingsNaming(MyCarServerStub cars) throws IOException {
        AppSettingsServerStub settings = new AppSettingsServerStub("{\"mycar_info\":{\"url\":\"" + cars.url() + "\",\"emergencyStopSwitch\":false}}");
        System.setProperty("appsettings.url", settings.url());
        return settings;
    }

    @Test
    public void aCarWithoutItsGradeAsksForTheGradeOnItsEditPage() throws Exception {
        try (SignInServerStub signIn = new SignInServerStub();
             MyCarServerStub cars = new MyCarServerStub(signIn);
             AppSettingsServerStub settings = settingsNaming(cars)) {
            // a car whose grade, and with it its efficiency, is not given
            MainActivity activity = signedInWithACar(signIn, cars, "{\"carId\":1,\"image\":[\"IMAGE\"]}");
            RouteGuidanceTest.routeSelect(activity, RouteGuidanceTest.NAGOYA, "名古屋駅");
            TextView fuel = (TextView) shown(activity, R.id.route_id_0645);
            assertEquals("未登録", fuel.getText().toString());
            Taps.tap(fuel);
            Dialog grade = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("register_my_car_dialog_fragment")).getDialog();
            assertEquals("マイカーのグレードを登録する", ((TextView) grade.findViewById(R.id.register_button)).getText().toString());
            Taps.tap(grade.findViewById(R.id.register_button));
            ShadowLooper.idleMainLooper();
            assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
            WebView page = (WebView) shown(activity, R.id.common_web_view);
            assertEquals("http://127.0.0.1:9/mycar/edit#grade_edit_input_box_ttl", shadowOf(page).getLastLoadedUrl());
        } finally {
            System.clearProperty("appsettings.url");
            System.clearProperty("mycar.resale.url");
            YConnectServer.setBaseUrl(null);
        }
    }

    @Test
    public void aCarWithItsGradeGivesEachRouteItsFuelCost() throws Exception {
        try (SignInServerStub signIn = new SignInServerStub();
             MyCarServerStub cars = new MyCarServerStub(signIn);
             AppSettingsServerStub settings = settingsNaming(cars)) {
            // a gasoline car of 1.6 t that runs 20 km on a litre, at 174.5 yen a litre
            MainActivity activity = signedInWithACar(signIn, cars, "{\"carId\":1,\"gradeId\":\"g1\",\"curbWeight\":1600,"
                    + "\"fuelCostWltcMode\":20,\"powerSourceId\":\"1\",\"isKeicar\":false,\"image\":[\"IMAGE\"]}");
            int yen = 0;
            for (double[] goal : new double[][] {RouteGuidanceTest.NAGOYA, YOKOHAMA}) {
                RouteGuidanceTest.routeSelect(activity, goal, goal == YOKOHAMA ? "横浜駅" : "名古屋駅");
                double km = NaviStateHub.getInstance().getRoutes().get(0).jamDistance / 1000.0;
                TextView fuel = (TextView) shown(activity, R.id.route_id_0645);
                if (yen != 0) {
                    // the second route: its own figure
                    assertNotEquals(yen, (int) number(fuel));
                    break;
                }
                assertEquals(km / 20 * 174.5, number(fuel), 10);
                yen = (int) number(fuel);
                // the figure and the icon each open the fuel cost: litres, km a litre and yen
                for (int view : new int[] {R.id.route_id_0645, R.id.route_id_03d8}) {
                    Taps.tap(shown(activity, view));
                    Dialog cost = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fuel_cost_dialog_fragment")).getDialog();
                    assertEquals(km / 20, number(cost.findViewById(R.id.af_text)), 0.05);
                    assertEquals(20, number(cost.findViewById(R.id.mf_text)), 1);
                    assertEquals(yen, number(cost.findViewById(R.id.gas_text)), 0);
                    Taps.tap(cost.findViewById(R.id.btn_ok));
                }
                Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_back));
            }
        } finally {
            System.clearProperty("appsettings.url");
            System.clearProperty("mycar.resale.url");
            YConnectServer.setBaseUrl(null);
        }
    }

    /** The toll road detail of route select's toll route tab. */
    private static MainActivity tollRoadDetail() throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        RouteGuidanceTest.tollTab(activity);
        Taps.tap(shown(activity, R.id.route_select_toll_detail));
        assertEquals(UIFragmentType.TOLL_ROAD_DETAIL, activity.getCurrentFragmentType());
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void tollRoadDetailListsEachLegWithItsDistanceAndArrival() throws InterruptedException {
        MainActivity activity = tollRoadDetail();
        assertEquals("TOLLROAD", NaviController.instance.getRouteSelection().conditionName);
        YNNaviWrapper.RouteData route = NaviStateHub.getInstance().getRoutes().get(4);
        assertEquals("TOLLROAD", route.routeName);
        assertEquals("5,420", ((TextView) Taps.assertOnScreen(activity.findViewById(R.id.toll_etc_price))).getText().toString());
        ListView list = Taps.assertOnScreen(activity.findViewById(R.id.route_point_list));
        // start, the toll road's entrance and exit, the goal: each with the leg that leads to it and the time it is reached
        assertEquals(4, list.getAdapter().getCount());
        String[] names = {activity.getString(R.string.start_point), "入口IC", "出口IC", "名古屋駅"};
        int start = 0, seconds = 0, metres = 0;
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            RouteParams point = route.points.get(i);
            assertEquals(names[i], text(row, R.id.route_point_name));
            assertEquals(UiUtils.formatDistance(point.mode), text(row, R.id.route_point_distance));
            metres += point.mode;
            seconds += point.priority;
            if (i == 0) start = minutes(text(row, R.id.route_point_time));
            assertEquals(seconds / 60.0, (minutes(text(row, R.id.route_point_time)) - start + 1440) % 1440, 1.0);
        }
        // the legs make up the route: its length and its time
        assertEquals(route.jamDistance, metres, 2);
        assertEquals(route.totalTime, seconds, 2);
    }

    @Test
    public void etcConfigDialogAppliesTheEtcSwitchOnOk() throws InterruptedException {
        MainActivity activity = tollRoadDetail();
        boolean etc = NaviController.instance.buildVehicleSnapshot().getEnabled();
        Taps.tap(shown(activity, R.id.toll_etc_config_button));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOLL_ROAD_DETAIL_FRAGMENT")).getDialog();
        Taps.tap(dialog.findViewById(R.id.etc_enable_switch));
        Taps.tap(dialog.findViewById(R.id.ok_btn));
        assertEquals(!etc, NaviController.instance.buildVehicleSnapshot().getEnabled());
    }

    private static View showOver(Fragment fragment) {
        return showOver(launch(), fragment);
    }

    private static View showOver(MainActivity activity, Fragment fragment) {
        activity.showFragment(fragment);
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.isResumed());
        return fragment.requireView();
    }

    @Test
    public void naviSoundOnlyShowsTheStopButton() throws InterruptedException {
        assertNotNull(showOver(RouteGuidanceTest.routeSelect(), new NaviSoundOnlyFragment()).findViewById(R.id.stop_navi_button));
    }

    @Test
    public void footerMyRouteInfoShowsItsPanel() {
        assertNotNull(showOver(new FooterMyRouteInfoFragment()).findViewById(R.id.footer_panel_myroute_info));
    }

    @Test
    public void routeFbShowsTheFeedbackEnd() {
        assertNotNull(showOver(new RouteFbFragment()).findViewById(R.id.feedback_end));
    }
}
