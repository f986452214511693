package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.settings2.stub.AppSettingsServerStub;
import mycar.MyCarManager;
import mycar.stub.MyCarServerStub;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.config.ChoiceItem;
import jp.co.weltalin.android.apps.navi.ui.config.TextItem;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;
import jp.co.weltalin.android.apps.navi.ui.menu.SideMenuTest;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.stub.SignInServerStub;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen that the yjcarnavi://conf link opens, and the debug menu under it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private MainActivity openSettings() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://conf"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void settingsShowTheirListUnderTheAppBarAndBackLeaves() throws Exception {
        MainActivity activity = openSettings();
        assertEquals(UIFragmentType.CONFIG, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.configuration_list));
        Taps.tap(activity.findViewById(R.id.simple_alternative_back));
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
    }

    /** Signs this app with one key and installs the debug key package signed with keyHex. */
    private static void installDebugKey(String keyHex) {
        Context app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        PackageInfo debugKey = new PackageInfo();
        debugKey.packageName = "jp.co.weltalin.android.apps.navi_debug_key";
        debugKey.signatures = new Signature[] {new Signature(keyHex)};
        shadowOf(app.getPackageManager()).installPackage(debugKey);
    }

    @Test
    public void debugKeySignedWithAnotherKeyShowsNoDebugSection() {
        installDebugKey("0d0e0f");
        MainActivity activity = openSettings();
        assertEquals(View.GONE, activity.findViewById(R.id.configuration_debug_text).getVisibility());
    }

    @Test
    public void debugMenuOpensFromSettingsAndItsFpsSwitchShowsTheFpsView() throws Exception {
        installDebugKey("0a0b0c");
        MainActivity activity = openSettings();
        ListView settings = activity.findViewById(R.id.configuration_list);
        int debugRow = settings.getCount() - 1;
        while (!(settings.getItemAtPosition(debugRow) instanceof ChoiceItem)) {
            debugRow--;
        }
        settings.setSelection(debugRow);
        ShadowLooper.idleMainLooper();
        Taps.tapItem(settings, debugRow);
        assertEquals(UIFragmentType.DEBUG_MENU, activity.getCurrentFragmentType());

        ListView debugMenu = activity.findViewById(R.id.itemList);
        Taps.tap(debugMenu.getChildAt(0).findViewById(R.id.item_check)); // the FPS switch
        Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.simple_alternative_back));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fpsTextView).getVisibility());
    }

    @Test
    public void aCarLoadedWhileTheSettingsShowFillsTheVehicleRows() throws Exception {
        try (SignInServerStub signIn = new SignInServerStub();
             MyCarServerStub cars = new MyCarServerStub(signIn);
             AppSettingsServerStub appSettings = new AppSettingsServerStub("{\"mycar_info\":{\"url\":\"" + cars.url() + "\"}}")) {
            // the user's diesel car at the car service; the user signs in from the menu's footer
            cars.setCars("hanako", "http://127.0.0.1:9/mycar/edit", "{\"carId\":1,\"powerSourceId\":\"3\",\"isKeicar\":false,\"image\":[\"" + cars.image(new byte[0]) + "\"]}");
            cars.setLinkInfo(174.5, null, null, null, null);
            System.setProperty("appsettings.url", appSettings.url());
            YConnectServer.setBaseUrl(signIn.baseUrl());
            ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            MainActivity activity = app.get();
            int footer = SideMenuTest.rowOf(activity.findViewById(R.id.menu_list), MenuItem2.ItemType.FOOTER);
            Taps.tapItem(SideMenuTest.openMenuAt(activity, footer), footer);
            SideMenuTest.frames(activity);
            SideMenuTest.signInOnThePage(activity, signIn);
            awaitCar();

            // the car that the app held is let go (as leaving the settings with the drive record off does)
            MyCarManager.INSTANCE.clearCache();
            // the settings, opened by their link, load the car while they show their vehicle rows
            app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://conf")));
            SideMenuTest.frames(activity);
            ListView settings = activity.findViewById(R.id.configuration_list);
            settings.setSelection(5);
            SideMenuTest.frames(activity);
            awaitCar();
            // the vehicle rows (the sixth to the eighth) show the car, and the guidance header still follows them
            TextView category = settings.getChildAt(7 - settings.getFirstVisiblePosition()).findViewById(R.id.item_value);
            assertEquals("ディーゼル車", category.getText().toString());
            assertTrue(settings.getItemAtPosition(8) instanceof TextItem);
        } finally {
            System.clearProperty("appsettings.url");
            YConnectServer.setBaseUrl(null);
        }
    }

    private static void awaitCar() throws InterruptedException {
        for (int i = 0; i < 600 && MyCarManager.INSTANCE.getMyCarInfo() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}
