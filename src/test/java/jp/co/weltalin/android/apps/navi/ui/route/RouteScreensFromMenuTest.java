package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.weltalin.android.apps.navi.ui.menu.SideMenuTest.frames;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import androidx.databinding.DataBindingUtil;

import app.domain.DomainRegistry;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.settings2.stub.AppSettingsServerStub;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import databinding.MyRouteSelectDataBinding;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.SoundEngineInitializedDialogFragment;
import jp.co.weltalin.android.apps.navi.model.HistoryLocation;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.InputAppbar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.KeywordSearchTest;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;
import jp.co.weltalin.android.apps.navi.ui.menu.SideMenuTest;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.stub.SignInServerStub;
import mycar.MyCarManager;
import mycar.stub.MyCarServerStub;
import navi.settings2.FileProviderPaths;
import storage.ApplicationConfig;
import storage.PointsStore;
import webapi.LocalSearchStub;

/** The drive record, my routes, the safety drive mode and the guidance speech as a user reaches them from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RouteScreensFromMenuTest.PlatformViewAnimator.class)
public class RouteScreensFromMenuTest {

    /** The saved routes as a new process finds them: without this, an earlier test's my routes stay in the controller. */
    @Before
    public void freshNaviController() {
        NaviController.instance = null;
        NaviController.init(RuntimeEnvironment.getApplication());
    }

    /** The servers that a test started, closed after it, with the settings that named them. */
    private final List<AutoCloseable> servers = new ArrayList<>();

    @After
    public void closeServers() throws Exception {
        for (AutoCloseable server : servers) {
            server.close();
        }
        System.clearProperty("appsettings.url");
        YConnectServer.setBaseUrl(null);
        MyCarManager.INSTANCE.clearCache();
    }

    /** Android's own ViewAnimator: Robolectric's divides by the child count when the empty banner flipper flips. */
    @Implements(ViewAnimator.class)
    public static class PlatformViewAnimator extends ShadowViewGroup {
    }

    private static MainActivity start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        frames(activity);
        return activity;
    }

    /** Opens the screen from its row of the side menu, which the main screen's menu button opens. */
    static void fromMenu(MainActivity activity, UIFragmentType type) {
        ListView menu = activity.findViewById(R.id.menu_list);
        for (int row = 0; row < menu.getCount(); row++) {
            if (type.name().equals(((MenuItem2) menu.getItemAtPosition(row)).getKey())) {
                Taps.tapItem(SideMenuTest.openMenuAt(activity, row), row);
                frames(activity);
            }
        }
        assertEquals(type, activity.getCurrentFragmentType());
    }

    /** My routes' close button. */
    static View myRoutesClose(MainActivity activity) {
        return DataBindingUtil.<MyRouteSelectDataBinding>getBinding(activity.getShownFragment().requireView()).button;
    }

    @Test
    public void driveRecordOpensFromTheMenuWithTheStoredScoreAndItsChartsAndShares() throws Exception {
        // The scores as the guidance service stores them when a drive ends (OnNaviService.saveDriveScore).
        ApplicationConfig config = DomainRegistry.ensureInstance().getConfigRepository().getApplicationConfig();
        config.driveRecordEnabled().set(true);
        config.score().set(85);
        config.accelScore().set(20);
        config.decelScore().set(22);
        config.cornerScore().set(21);
        config.handleScore().set(22);
        Context app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("drive_score_history", Context.MODE_PRIVATE).edit()
                .putString("drive_score_history", "[72,85]").commit();
        // Five drives of 12 km in all: the first stage is reached and the driving log badge is bronze.
        PointsStore points = DomainRegistry.ensureInstance().getServiceLocator().getTrafficService();
        points.totalDistance().set(12000);
        points.badgeCount("driving_log").set(5);
        points.badgeCount("pro_driver").set(1); // a badge in the grid's third column
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One shared storage that holds the Pictures folder, as on a device (Robolectric keeps the two apart).
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // The user, who has registered no car at the car service, signs in from the menu's sign-in row.
        SignInServerStub signIn = new SignInServerStub();
        servers.add(signIn);
        MyCarServerStub cars = new MyCarServerStub(signIn);
        servers.add(cars);
        AppSettingsServerStub settings = new AppSettingsServerStub("{\"mycar_info\":{\"url\":\"" + cars.url() + "\"}}");
        servers.add(settings);
        System.setProperty("appsettings.url", settings.url());
        YConnectServer.setBaseUrl(signIn.baseUrl());
        MainActivity activity = start();
        ListView menu = activity.findViewById(R.id.menu_list);
        int footer = SideMenuTest.rowOf(menu, MenuItem2.ItemType.FOOTER);
        Taps.tapItem(SideMenuTest.openMenuAt(activity, footer), footer);
        frames(activity);
        SideMenuTest.signInOnThePage(activity, signIn);
        for (int i = 0; i < 600 && MyCarManager.INSTANCE.getMyCarInfo() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The menu's drive record line shows the last score; its touch opens the drive record.
        SideMenuTest.openMenuAt(activity, 0);
        TextView lastScore = activity.findViewById(R.id.menu_drive_record_last_score_score_text);
        assertEquals(String.format(activity.getString(R.string.drive_record_last_score_message), "85"), lastScore.getText().toString());
        Taps.tap(lastScore);
        frames(activity);
        assertEquals(UIFragmentType.DRIVE_RECORD, activity.getCurrentFragmentType());
        Taps.screenshot(activity.getWindow().getDecorView(), "drive_record");
        View screen = activity.getShownFragment().requireView();
        Taps.assertOnScreen(screen.findViewById(R.id.drive_record_appbar));
        Taps.assertOnScreen(screen.findViewById(R.id.drive_record_rate_text));
        assertEquals("85", ((TextView) screen.findViewById(R.id.drive_record_rate_text)).getText().toString());
        // The first stage's medal greets the user; its share, the last drive's share and the badge's share each send an image.
        Dialog medal = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).requireDialog();
        View medalClose = medal.findViewById(R.id.T05);
        assertEquals(activity.getString(R.string.common_dialog_close),
                ((TextView) medalClose.findViewById(R.id.uikit_id_0743)).getText().toString());
        Taps.screenshot(medalClose, "drive_record_medal");
        Taps.tap(medal.findViewById(R.id.R5));
        assertNotNull(sharedImage(activity));
        Taps.tap(medalClose);
        assertFalse(medal.isShowing());
        View lastDrive = screen.findViewById(R.id.drive_record_before_drive_layout_title);
        screen.findViewById(R.id.drive_record_scroll_view).scrollTo(0, lastDrive.getTop());
        frames(activity);
        Taps.tap(lastDrive.findViewById(R.id.uikit_id_03b4));
        assertNotNull(sharedImage(activity));
        ViewGroup badges = screen.findViewById(R.id.drive_record_badge_grid);
        View badge = badges.getChildAt(0);
        screen.findViewById(R.id.drive_record_scroll_view).scrollTo(0, screen.findViewById(R.id.drive_record_badge_layout).getTop());
        frames(activity);
        Taps.tap(badge);
        Dialog badgeDialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).requireDialog();
        Taps.screenshot(badgeDialog.findViewById(R.id.view_share), "drive_record_badge");
        Taps.tap(badgeDialog.findViewById(R.id.view_share));
        assertNotNull(sharedImage(activity));
        Taps.tap(badgeDialog.findViewById(R.id.btn_dialog));
        assertFalse(badgeDialog.isShowing());
        // Every badge lies within the window's width; the one in the third column opens its dialog.
        frames(activity);
        for (int i = 0; i < badges.getChildCount(); i++) {
            int[] at = new int[2];
            badges.getChildAt(i).getLocationInWindow(at);
            assertTrue("badge " + i + " ends at " + (at[0] + badges.getChildAt(i).getWidth()),
                    at[0] >= 0 && at[0] + badges.getChildAt(i).getWidth() <= screen.getRootView().getWidth());
        }
        Taps.screenshot(screen.findViewById(R.id.drive_record_badge_layout), "drive_record_badges");
        Taps.tap(badges.getChildAt(5));
        Dialog proDriver = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).requireDialog();
        assertTrue(proDriver.isShowing());
        Taps.tap(proDriver.findViewById(R.id.btn_dialog));
        // The shares on the score detail's, the average's and the badge collection's headers send their sections' images.
        int[][] sections = {{R.id.drive_score_detail_area, R.id.drive_record_detail_layout_title},
                {R.id.drive_average_score_area, R.id.drive_record_average_layout_title},
                {R.id.drive_record_badge_layout, R.id.drive_record_badge_title}};
        for (int[] section : sections) {
            View area = screen.findViewById(section[0]);
            screen.findViewById(R.id.drive_record_scroll_view).scrollTo(0, area.getTop());
            frames(activity);
            Taps.screenshot(area, "drive_record_share_" + area.getResources().getResourceEntryName(section[0]));
            Taps.tap(area.findViewById(section[1]).findViewById(R.id.uikit_id_03b4));
            Bitmap image = sharedImage(activity);
            assertEquals(area.getWidth(), image.getWidth());
            assertEquals(area.getHeight(), image.getHeight());
            if (section[0] == R.id.drive_score_detail_area) {
                // The score detail's chart: the item scores as a shape filled in the set's colour, its corners clear.
                com.github.mikephil.charting.charts.RadarChart chart = area.findViewById(R.id.drive_score_detail_graph);
                Rect inArea = new Rect(0, 0, chart.getWidth(), chart.getHeight());
                ((ViewGroup) area).offsetDescendantRectToMyCoords(chart, inArea);
                int fill = ((IRadarDataSet) chart.getData().getDataSetByIndex(0)).getFillColor();
                assertEquals(Integer.toHexString(fill), fill, image.getPixel(inArea.centerX(), inArea.centerY()));
                assertTrue(fill != image.getPixel(inArea.left + 1, inArea.top + 1));
            }
        }
        // The user scrolls down to the score's charts.
        for (int id : new int[] {R.id.drive_score_detail_graph, R.id.drive_score_history}) {
            View chart = screen.findViewById(id);
            ViewGroup scroll = screen.findViewById(R.id.drive_record_scroll_view);
            Rect inScroll = new Rect();
            scroll.offsetDescendantRectToMyCoords(chart, inScroll);
            scroll.scrollTo(0, inScroll.top);
            frames(activity);
            Taps.assertOnScreen(chart);
        }
        // Signed in with no car, the car prompt shows; its touch opens the my car page.
        View carPrompt = screen.findViewById(R.id.drive_record_car_icon_animation);
        ViewGroup scroll = screen.findViewById(R.id.drive_record_scroll_view);
        Rect inScroll = new Rect();
        scroll.offsetDescendantRectToMyCoords(carPrompt, inScroll);
        scroll.scrollTo(0, inScroll.top);
        frames(activity);
        Taps.screenshot(carPrompt, "drive_record_car_prompt");
        Taps.tap(carPrompt);
        frames(activity);
        assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
    }

    /** The PNG of the share that the app just started, whose stream the app's file provider names. */
    private static Bitmap sharedImage(MainActivity activity) throws Exception {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        File image = new File(FileProviderPaths.shareImagePath);
        assertEquals(FileProvider.getUriForFile(activity, FileProviderPaths.getAuthority(activity), image),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        try (FileInputStream in = new FileInputStream(image)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void myRoutesOpensFromTheMenuWithASavedRoutesDetailAndItsPoints() throws Exception {
        // a route that the user saved before
        LocationModel tokyo = new LocationModel(35.6812, 139.7671, "東京駅", null, null, null, LocationType.GID, null);
        LocationModel nagoya = new LocationModel(35.1709, 136.8815, "名古屋駅", null, null, null, LocationType.GID, null);
        LocationModel shizuoka = new LocationModel(34.9718, 138.3890, "静岡駅", null, null, null, LocationType.GID, null);
        NaviController.instance.addMyRoute(new MyRouteDataModel("名古屋駅", tokyo, new ArrayList<>(List.of(shizuoka, nagoya))));
        MainActivity activity = start();
        fromMenu(activity, UIFragmentType.MYROUTE_SELECT);
        View screen = activity.getShownFragment().requireView();
        ListView list = screen.findViewById(R.id.start_id_01db);
        // the edit label (the header's last) turns the list's rows to their edit marks, and back: the route,
        // not shown by itself, has its off mark, and in the edit mode its add mark
        View edit = ((ViewGroup) screen.findViewById(R.id.start_id_01d9)).getChildAt(3);
        Taps.assertOnScreen(list.getChildAt(0).findViewById(R.id.toggle_off));
        Taps.tap(edit);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.toggle_off).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
        Taps.assertOnScreen(list.getChildAt(0).findViewById(R.id.added));
        // in the edit mode a tap on the row turns its showing by itself on (its delete mark), and off again
        Taps.tapItem(list, 0);
        assertTrue(NaviController.instance.getMyRoutes(20).get(0).isAutoDisplay());
        Taps.assertOnScreen(list.getChildAt(0).findViewById(R.id.delete));
        Taps.screenshot(screen, "my_route_select_edit");
        Taps.tapItem(list, 0);
        assertFalse(NaviController.instance.getMyRoutes(20).get(0).isAutoDisplay());
        Taps.tap(edit);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.toggle_on).getVisibility());
        Taps.assertOnScreen(list.getChildAt(0).findViewById(R.id.toggle_off));
        Taps.screenshot(screen, "my_route_select");
        Taps.tap(list.getChildAt(0).findViewById(R.id.layout_item));
        assertEquals(UIFragmentType.MYROUTE_DETAIL, activity.getCurrentFragmentType());
        // the detail's back goes back to my routes, whose close goes back to the main screen
        Taps.tap(activity.findViewById(R.id.top_bar).findViewById(R.id.simple_alternative_back));
        assertEquals(UIFragmentType.MYROUTE_SELECT, activity.getCurrentFragmentType());
        Taps.tap(myRoutesClose(activity));
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        fromMenu(activity, UIFragmentType.MYROUTE_SELECT);
        Taps.tap(((ListView) activity.findViewById(R.id.start_id_01db)).getChildAt(0).findViewById(R.id.layout_item));
        assertEquals(UIFragmentType.MYROUTE_DETAIL, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.top_bar));
        Taps.tapItem(activity.findViewById(R.id.listView_mRoute), 2); // the route's points
        assertEquals(UIFragmentType.MYROUTE_CONFIG, activity.getCurrentFragmentType());
        TextView goal = Taps.assertOnScreen(activity.findViewById(R.id.route_id_02fb));
        assertEquals("名古屋駅", goal.getText().toString());
        Taps.assertOnScreen(activity.findViewById(R.id.route_id_02fd));
        Taps.assertOnScreen(activity.findViewById(R.id.route_id_06f8));
        assertEquals("静岡駅", ((TextView) Taps.assertOnScreen(activity.findViewById(R.id.route_id_0795))).getText().toString());
        Taps.screenshot(goal, "my_route_config");

        // the via's clear button asks first, its buttons at their full height: cancel keeps the via, yes
        // takes the via out of the route
        Taps.tap(activity.findViewById(R.id.route_id_0794));
        SimpleDialog dialog = (SimpleDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimpleDialog).findFirst().get();
        Taps.screenshot(dialog.getDialog().findViewById(R.id.right_button), "my_route_via_delete");
        Taps.assertOnScreen(dialog.getDialog().findViewById(R.id.title));
        for (int id : new int[]{R.id.left_button, R.id.right_button}) {
            View button = Taps.assertOnScreen(dialog.getDialog().findViewById(id));
            int height = button.getHeight();
            button.measure(View.MeasureSpec.makeMeasureSpec(button.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals(button.getMeasuredHeight(), height);
        }
        Taps.tap(dialog.getDialog().findViewById(R.id.left_button));
        assertFalse(dialog.isAdded());
        Taps.assertOnScreen(activity.findViewById(R.id.route_id_0797));
        Taps.tap(activity.findViewById(R.id.route_id_0794));
        dialog = (SimpleDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimpleDialog).findFirst().get();
        View yes = Taps.assertOnScreen(dialog.getDialog().findViewById(R.id.right_button));
        Taps.tap(yes);
        assertEquals(View.GONE, activity.findViewById(R.id.route_id_0797).getVisibility());
        assertEquals(List.of("名古屋駅"), activity.getDestinations().stream().map(LocationModel::getName).toList());

        // a tap on the start's row opens the search for a new start
        Taps.tap(activity.findViewById(R.id.route_id_06f8));
        assertEquals(UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
        assertEquals(RoutePointChangeMode.START_POINT_OVERRIDE, activity.getRoutePointChangeMode());
    }

    @Test
    public void aMyRouteTurnedOnInTheListKeepsTheRoutesPastTheTwentieth() throws Exception {
        // twenty-one routes that the user saved before
        LocationModel tokyo = new LocationModel(35.6812, 139.7671, "東京駅", null, null, null, LocationType.GID, null);
        LocationModel nagoya = new LocationModel(35.1709, 136.8815, "名古屋駅", null, null, null, LocationType.GID, null);
        for (int i = 0; i < 21; i++) {
            MyRouteDataModel route = new MyRouteDataModel("名古屋駅" + i, tokyo, new ArrayList<>(List.of(nagoya)));
            route.setRouteId(String.valueOf(1000 + i));
            NaviController.instance.addMyRoute(route);
        }
        MainActivity activity = start();
        fromMenu(activity, UIFragmentType.MYROUTE_SELECT);
        View screen = activity.getShownFragment().requireView();
        // in the edit mode a tap on the first row turns its showing by itself on
        Taps.tap(((ViewGroup) screen.findViewById(R.id.start_id_01d9)).getChildAt(3));
        Taps.tapItem(screen.findViewById(R.id.start_id_01db), 0);

        List<MyRouteDataModel> saved = NaviController.instance.getMyRoutes(Integer.MAX_VALUE);
        assertTrue(saved.get(0).isAutoDisplay());
        assertEquals(21, saved.size());
        assertEquals("1020", saved.get(20).getRouteId());
    }

    @Test
    public void aViaChangedFromItsRowToASearchedPlaceIsSavedInTheMyRoute() throws Exception {
        try (LocalSearchStub server = new LocalSearchStub().add(new LocalSearchStub.Place("浜松駅", "はままつえき",
                     "静岡県浜松市中区砂山町", "22131", "0306", 34.7038, 137.7350));
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":"
                     + "[{\"Type\":\"search\",\"Url\":\"" + server.searchUrl() + "\"}]}]}")) {
            System.setProperty("appinfo.url", appInfo.url());
            // the user has allowed the location, which the place's set button asks for otherwise
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationModel tokyo = new LocationModel(35.6812, 139.7671, "東京駅", null, null, null, LocationType.GID, null);
            LocationModel nagoya = new LocationModel(35.1709, 136.8815, "名古屋駅", null, null, null, LocationType.GID, null);
            LocationModel shizuoka = new LocationModel(34.9718, 138.3890, "静岡駅", null, null, null, LocationType.GID, null);
            NaviController.instance.addMyRoute(new MyRouteDataModel("名古屋駅", tokyo, new ArrayList<>(List.of(shizuoka, nagoya))));
            MainActivity activity = start();
            for (int i = 0; i < 600 && !server.searchUrl().equals(AppInfo.API.getUrl("search")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            fromMenu(activity, UIFragmentType.MYROUTE_SELECT);
            Taps.tap(((ListView) activity.findViewById(R.id.start_id_01db)).getChildAt(0).findViewById(R.id.layout_item));
            Taps.tapItem(activity.findViewById(R.id.listView_mRoute), 2); // the route's points
            assertEquals(UIFragmentType.MYROUTE_CONFIG, activity.getCurrentFragmentType());

            // the via's row opens the search; the user searches "浜松", opens the result and sets it as the via
            Taps.tap(activity.findViewById(R.id.route_id_0797));
            assertEquals(UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
            InputAppbar bar = activity.getShownFragment().requireView().findViewById(R.id.keywordSelectHeader);
            EditText box = Taps.assertOnScreen(bar.getInputBox().getEditView());
            box.setText("浜松");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ShadowLooper.idleMainLooper();
            ListView found = activity.getShownFragment().requireView().findViewById(R.id.location_search_result_list)
                    .findViewById(R.id.list_item);
            for (int i = 0; i < 600 && (found.getAdapter() == null || found.getChildCount() == 0); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            Taps.tapItem(found, 0);
            KeywordSearchTest.slideUp(Taps.assertOnScreen(activity.findViewById(R.id.ysnMiniView)));
            assertEquals(UIFragmentType.POI_DETAIL, activity.getCurrentFragmentType());
            Taps.tap(activity.findViewById(R.id.btn_viaPointOverrideRedirect));
            frames(activity);

            // back on the my route's points with the via replaced; OK saves the my route
            assertEquals(UIFragmentType.MYROUTE_CONFIG, activity.getCurrentFragmentType());
            TextView via = Taps.assertOnScreen(activity.findViewById(R.id.route_id_0795));
            assertEquals("浜松駅", via.getText().toString());
            Taps.screenshot(via, "my_route_via_changed");
            Taps.tap(activity.findViewById(R.id.route_id_07ab));
            assertEquals(UIFragmentType.MYROUTE_DETAIL, activity.getCurrentFragmentType());
            // the detail's OK goes back to my routes, whose close goes back to the main screen
            Taps.tap(activity.findViewById(R.id.detail_ok_btn_layout));
            assertEquals(UIFragmentType.MYROUTE_SELECT, activity.getCurrentFragmentType());
            Taps.tap(myRoutesClose(activity));
            assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
            // the my route as a new process reads it back
            NaviController.instance = null;
            NaviController.init(RuntimeEnvironment.getApplication());
            List<MyRouteDataModel> saved = NaviController.instance.getMyRoutes(Integer.MAX_VALUE);
            assertEquals(1, saved.size());
            assertEquals(List.of("浜松駅", "名古屋駅"), saved.get(0).getDestinations().stream().map(LocationModel::getName).toList());
            // out of the edit mode a tap on the route's row searches it: route select with its points
            fromMenu(activity, UIFragmentType.MYROUTE_SELECT);
            List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
            Taps.tapItem(activity.findViewById(R.id.start_id_01db), 0);
            RouteGuidanceTest.awaitSearch(before);
            assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
            assertEquals("東京駅", activity.getDeparture().getName());
            assertEquals(List.of("浜松駅", "名古屋駅"), activity.getDestinations().stream().map(LocationModel::getName).toList());
        } finally {
            System.clearProperty("appinfo.url");
        }
    }

    @Test
    public void theHistoryOfTwentyDestinationsKeepsItsBarOnScreen() throws Exception {
        for (int i = 0; i < 20; i++) {
            NaviController.instance.addDestination(new HistoryLocation(new LocationModel(35 + i * 0.01, 139, "目的地" + i,
                    null, null, null, LocationType.GID, null), System.currentTimeMillis() - i * 60000L));
        }
        MainActivity activity = start();
        fromMenu(activity, UIFragmentType.DESTINATION_HISTORY);
        View screen = activity.getShownFragment().requireView();
        ListView history = screen.findViewById(R.id.destinationhistory_listview);
        assertEquals(20, history.getCount());
        Taps.screenshot(screen, "destination_history");
        Taps.assertOnScreen(screen.findViewById(R.id.appbar));
        Taps.assertOnScreen(history.getChildAt(0));
        Taps.tap(screen.findViewById(R.id.simple_alternative_back));
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
    }

    @Test
    public void aMyRouteSetToShowByItselfShowsItsBannerAndItsTapListsItsRoutes() throws Exception {
        // a saved route set to show by itself (my routes' auto switch), from half an hour ago on
        NaviController.init(androidx.test.core.app.ApplicationProvider.getApplicationContext());
        LocationModel tokyo = new LocationModel(35.6812, 139.7671, "東京駅", null, null, null, LocationType.GID, null);
        LocationModel nagoya = new LocationModel(35.1709, 136.8815, "名古屋駅", null, null, null, LocationType.GID, null);
        MyRouteDataModel route = new MyRouteDataModel("名古屋駅", tokyo, new ArrayList<>(List.of(nagoya)));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -30);
        if (start.get(Calendar.DATE) != Calendar.getInstance().get(Calendar.DATE)) {
            start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
        }
        route.setStartTime(start);
        route.setRepeat(0);
        route.setIsAutoDisplay(true);
        NaviController.instance.addMyRoute(route);
        MainActivity activity = start();

        // the banner shows the route's name, and its time once the engine has searched the route
        TextView eta = activity.findViewById(R.id.myroute_eta);
        for (int i = 0; i < 600 && eta.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        assertEquals("名古屋駅", ((TextView) Taps.assertOnScreen(activity.findViewById(R.id.myroute_name))).getText().toString());
        Taps.assertOnScreen(eta);
        Taps.screenshot(eta, "myroute_banner");

        List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
        Taps.tap(activity.findViewById(R.id.footer_panel_myroute_info));
        frames(activity);
        assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
        RouteGuidanceTest.awaitSearch(before);
        // the routes go from the route's departure to its goal
        YNNaviWrapper.RouteData found = NaviStateHub.getInstance().getRoutes().get(0);
        assertEquals(267536, found.jamDistance, 1);
    }

    @Test
    public void safetyDriveModeOpensFromTheSettings() throws Exception {
        MainActivity activity = start();
        fromMenu(activity, UIFragmentType.CONFIG);
        ListView settings = activity.findViewById(R.id.configuration_list);
        int row = 0;
        for (; row < settings.getCount(); row++) {
            TextView title = settings.getAdapter().getView(row, null, settings).findViewById(R.id.text);
            if (title != null && activity.getString(R.string.elt_title).contentEquals(title.getText())) break;
        }
        settings.setSelection(row);
        frames(activity);
        Taps.tapItem(settings, row);
        assertEquals(UIFragmentType.SAFETY_DRIVE_MODE_CONFIG, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.rgHeaderArea));
    }

    @Test
    public void theGuidanceSpeechStartsWithTheAppAndItsFailureIsShown() throws Exception {
        // A new process: the engine's wrapper, kept in a static field, is made again (as DomainRegistry in TestNaviApplication).
        java.lang.reflect.Field wrapper = YNNaviWrapper.class.getDeclaredField("instance");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        // No voice resources and no usage-limit file ship with the app, so the speech engine's start fails and says so.
        MainActivity activity = start();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SoundEngineInitializedDialogFragment.TAG));
    }
}
