package jp.co.weltalin.android.apps.navi.ui;

import app.domain.DomainRegistry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mapbox.android.telemetry.TelemetryEnabler;

import app.emg.repository.EmgRepositoryProvider;
import app.emg.stub.EmgServerStub;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgWebViewActivity;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;
import jp.co.weltalin.android.apps.navi.mapbox.dialog.MapBoxModalDialogFragment;
import jp.co.weltalin.android.apps.navi.mapbox.dialog.MapBoxProvideLocationInfoDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;
import jp.co.weltalin.android.apps.navi.ui.qr.QrCodeReaderFragment;
import jp.co.weltalin.android.apps.navi.ui.webView.ShortcutConfirmDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The platform part's screens and dialogs through the launched MainActivity: the Flutter sheets'
 * fragment and its channels, the app's links, the QR reader, the Mapbox notices and the web view's
 * shortcut question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformScreensTest {

    private static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static View dialogView(MainActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.requireView();
    }

    @Test
    public void flutterSheetHearsTheBottomSheetActionFromDart() {
        MainActivity activity = launch();
        assertFalse(NaviFragments.getFlutterMainFragment().isBottomSheetOpen());

        Map<String, Object> action = new HashMap<>();
        action.put("isOpen", true);
        action.put("isOnTap", true);
        new BasicMessageChannel<>(FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger(),
                "dev.flutter.pigeon.NativeAppApi.setBottomSheetAction", new StandardMessageCodec())
                .send(action, reply -> { });

        assertTrue(NaviFragments.getFlutterMainFragment().isBottomSheetOpen());
        assertEquals(activity.findViewById(R.id.flutter_fragment),
                NaviFragments.getFlutterMainFragment().requireView().getParent());
    }

    @Test
    public void myGaragePageOpensTheSettingsThroughItsChannel() {
        MainActivity activity = launch();
        activity.showFragment(UIFragmentType.MY_GARAGE);
        ShadowLooper.idleMainLooper();

        new BasicMessageChannel<>(FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger(),
                "dev.flutter.pigeon.NativeMyGarageApi.showSettings", new StandardMessageCodec()).send(null, reply -> { });
        ShadowLooper.idleMainLooper();

        assertEquals(UIFragmentType.CONFIG, activity.getCurrentFragmentType());
    }

    /** What the Dart side's call on one of the app's method channels comes back with. */
    private static Object callFromDart(String channel, String method, Object arguments) {
        Object[] answer = {"no reply"};
        new MethodChannel(FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger(), channel)
                .invokeMethod(method, arguments, new MethodChannel.Result() {
                    @Override public void success(Object result) { answer[0] = result; }
                    @Override public void error(String code, String message, Object details) { answer[0] = code; }
                    @Override public void notImplemented() { answer[0] = "notImplemented"; }
                });
        ShadowLooper.idleMainLooper();
        return answer[0];
    }

    @Test
    public void naviChannelButtonsFromDartOpenTheirScreens() {
        MainActivity activity = launch();
        // a user to whom the parking shortcut was offered before (RouteJobDialogsTest says why)
        DomainRegistry.getInstance().getServiceC().getServiceD().getShortcutShown().set(true);

        callFromDart("", "homeButton", null);
        assertEquals(UIFragmentType.DOMICILE_MENU, activity.getCurrentFragmentType());
        callFromDart("", "roadGuidanceMode", null);
        assertTrue(activity.isDriveMode());
        callFromDart("", "showParkingPoint", null);
        assertEquals(UIFragmentType.PARKING_LOCATION, activity.getCurrentFragmentType());
        callFromDart("", "popScreen", null);
        assertEquals(UIFragmentType.DOMICILE_MENU, activity.getCurrentFragmentType());
    }

    @Test
    public void flutterScreenAnswersTheAppsMethodChannels() {
        launch();

        assertEquals(false, callFromDart("jp.co.weltalin.YNaviApp/permission", "hoge", "camera"));
        assertEquals(true, callFromDart("jp.co.weltalin.YNaviApp/sharedPreferences", "getBool", "key"));
        assertEquals(false, callFromDart("jp.co.weltalin.YNaviApp/launcher", "hoge", "app"));
    }

    @Test
    public void myCarLinkOpensTheMyCarPageInTheWebView() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://mycar"));
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MainActivity activity = launch(link);

        assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
        TextView title = activity.getShownFragment().requireView().findViewById(R.id.common_web_view_title);
        assertEquals("マイカーページ", title.getText().toString());
    }

    /** A highway map link whose latlon is not two numbers still opens the road traffic page. */
    @Test
    public void highwayMapLinkWithAnUnreadableLatlonOpensTheRoadwayPage() {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://highwaymap?latlon=north,east")));

        assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
    }

    private static boolean approachLogged(String text) {
        return ShadowLog.getLogsForTag("Approach").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startAsksForTheDeferredLinkWhichStopsWithoutAnAdvertisingId() throws Exception {
        MainActivity activity = launch();
        for (int i = 0; i < 1000 && !approachLogged("Deferred DeepLinking request failed"); i++) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();

        assertTrue(approachLogged("Getting IDFA failed!"));
        assertTrue(approachLogged("Deferred DeepLinking request failed"));
        assertFalse(activity.getCurrentFragmentType() == UIFragmentType.COMMON_WEB_VIEW);
    }

    /** A camera preview frame (NV21, 400x200) with the QR code of the text in its left half. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        byte[] data = new byte[400 * 200 * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                data[(y + 20) * 400 + x + 20] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    @Test
    public void qrReaderReadsTheKeiCarCodesIntoTheRegistrationPage() throws Exception {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();
        activity.showFragment(UIFragmentType.QR_CODE);
        ShadowLooper.idleMainLooper();
        QrCodeReaderFragment reader = (QrCodeReaderFragment) activity.getShownFragment();
        assertEquals(View.VISIBLE, reader.requireView().findViewById(R.id.qr_code_reader_surfaceview).getVisibility());

        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(400, 200);
        camera.setParameters(parameters);
        reader.onRead(frame("K/31/X/ABCDE1234/261231/1504/KEI"), camera);
        reader.onRead(frame("K/22/A/B/XYZ-1"), camera);
        ShadowLooper.idleMainLooper();

        assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
        assertTrue(activity.getWebViewInfo().url, activity.getWebViewInfo().url.endsWith(
                "?typeNum=ABCDE&catNum=1234&inspDate=2026-12-31&registDate=2015-04-01&carType=KEI&chassisNum=XYZ-1&isKeiCar=1"));
    }

    @Test
    public void mapboxInfoOkMarksItAccepted() {
        MainActivity activity = launch();
        activity.showMapboxInfo();

        Taps.tap(dialogView(activity, MapBoxModalDialogFragment.TAG).findViewById(R.id.buttonText1));

        assertTrue(activity.isMapboxInfoAccepted());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MapBoxModalDialogFragment.TAG));
    }

    @Test
    public void provideLocationInfoOptOutTurnsTelemetryOff() {
        MainActivity activity = launch();
        new MapBoxProvideLocationInfoDialogFragment().show(activity.getSupportFragmentManager(),
                MapBoxProvideLocationInfoDialogFragment.TAG);

        Taps.tap(dialogView(activity, MapBoxProvideLocationInfoDialogFragment.TAG).findViewById(R.id.opt_out));

        assertEquals(TelemetryEnabler.State.DISABLED, TelemetryEnabler.retrieveTelemetryStateFromPreferences());
    }

    @Test
    public void roadwayPageShortcutAsksFirst() {
        MainActivity activity = launch();
        activity.setupWebView(WebViewType.ROADWAY, 0, "道路交通情報", null);
        activity.showFragment(UIFragmentType.COMMON_WEB_VIEW);
        ShadowLooper.idleMainLooper();

        Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.common_web_view_shortcut));

        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShortcutConfirmDialogFragment.class.getSimpleName());
        assertTrue(ask.getDialog().isShowing());
    }

    @Test
    public void roadwayPageShortcutIsPinnedOnOk() {
        MainActivity activity = launch();
        activity.setupWebView(WebViewType.ROADWAY, 0, "道路交通情報", null);
        activity.showFragment(UIFragmentType.COMMON_WEB_VIEW);
        ShadowLooper.idleMainLooper();
        Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.common_web_view_shortcut));
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShortcutConfirmDialogFragment.class.getSimpleName());

        Taps.tap(((android.app.AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("roadway_web", activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
    }

    @Test
    public void emergencyBulletinShowsOverTheMapAndOpensItsPage() throws Exception {
        try (EmgServerStub server = new EmgServerStub()) {
            System.setProperty("emg.url", server.url());
            server.publish("EMG", "{\"ObservationTime\":\"2026-12-16T10:05:00+09:00\",\"Category\":1,\"MaxSeismicIntensity\":\"5弱\","
                    + "\"EpicenterAreaName\":\"千葉県北西部\",\"UrlSmartphone\":\"https://example.invalid/eq\",\"Text\":\"\",\"Image\":[]}");
            server.publish("EMG2", "{\"RefTime\":\"2026-12-16T10:06:00+09:00\",\"Level\":3,\"UrlSmartphone\":\"https://example.invalid/ev\","
                    + "\"Text\":\"千葉市に避難指示\"}");
            server.publish("EMG3", "{\"ProdRefTime\":\"1765850000\",\"Title\":\"大雪\",\"Heading\":\"ニュース\",\"Article\":null,\"Url\":null}");
            Application app = ApplicationProvider.getApplicationContext();
            EmgRepositoryProvider.INSTANCE.initialize(app);
            MainActivity activity = launch();
            for (int i = 0; i < 1000 && !activity.getEmgViews().hasVisibleEmg(); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(activity.getEmgViews().hasVisibleEmg());
            // The three bulletins lie over the top of the map, each laid out in its card (emg2's level colour a bar).
            View window = activity.getWindow().getDecorView();
            assertTrue(activity.getEmgViews().getHeight() < window.getHeight());
            View color = Taps.assertOnScreen(activity.findViewById(jp.co.weltalin.android.appnativeemg.R.id.emg2_color));
            assertTrue(color.getWidth() < window.getWidth() / 4);
            // the level-3 card's label and white text both read on its background
            View card = (View) color.getParent();
            int background = ((GradientDrawable) card.getBackground()).getColor().getDefaultColor();
            TextView label = Taps.assertOnScreen(card.findViewById(jp.co.weltalin.android.appnativeemg.R.id.emg2_level_label));
            assertEquals(activity.getString(jp.co.weltalin.android.appnativeemg.R.string.emg2_level3_label), label.getText().toString());
            assertTrue(ColorUtils.calculateContrast(label.getCurrentTextColor(), background) >= 4.5);
            TextView text = Taps.assertOnScreen(card.findViewById(jp.co.weltalin.android.appnativeemg.R.id.emg2_content));
            assertTrue(ColorUtils.calculateContrast(text.getCurrentTextColor(), background) >= 4.5);
            Taps.screenshot(card, "emg_level3");
            Taps.assertOnScreen(activity.findViewById(jp.co.weltalin.android.appnativeemg.R.id.emg3_title));
            assertTrue(activity.findViewById(jp.co.weltalin.android.appnativeemg.R.id.emg1_date_label).getBottom()
                    <= activity.findViewById(jp.co.weltalin.android.appnativeemg.R.id.emg1_epicenter).getTop());

            Taps.tap(activity.findViewById(jp.co.weltalin.android.appnativeemg.R.id.emg1));
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(EmgWebViewActivity.class.getName(), page.getComponent().getClassName());
        } finally {
            System.clearProperty("emg.url");
        }
    }
}
