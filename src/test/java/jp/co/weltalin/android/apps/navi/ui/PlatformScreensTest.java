package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.mapbox.android.telemetry.TelemetryEnabler;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;
import jp.co.weltalin.android.apps.navi.mapbox.dialog.MapBoxModalDialogFragment;
import jp.co.weltalin.android.apps.navi.mapbox.dialog.MapBoxProvideLocationInfoDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;
import jp.co.weltalin.android.apps.navi.ui.webView.ShortcutConfirmDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The platform part's screens and dialogs through the launched MainActivity: the Flutter sheets'
 * fragment and its channels, the app's links, the QR reader, the Mapbox notices and the web view's
 * shortcut question.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void myCarLinkOpensTheMyCarPageInTheWebView() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://mycar"));
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MainActivity activity = launch(link);

        assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
        TextView title = activity.getCurrentFragment().requireView().findViewById(R.id.common_web_view_title);
        assertEquals("マイカーページ", title.getText().toString());
    }

    @Test
    public void qrReaderShowsTheCameraOnceAllowed() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();
        activity.showFragment(UIFragmentType.QR_CODE);
        ShadowLooper.idleMainLooper();

        assertEquals(UIFragmentType.QR_CODE, activity.getCurrentFragmentType());
        View camera = activity.getCurrentFragment().requireView().findViewById(R.id.qr_code_reader_surfaceview);
        assertEquals(View.VISIBLE, camera.getVisibility());
    }

    @Test
    public void mapboxInfoOkMarksItAccepted() {
        MainActivity activity = launch();
        activity.showMapboxInfo();

        dialogView(activity, MapBoxModalDialogFragment.TAG).findViewById(R.id.buttonText1).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isMapboxInfoAccepted());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MapBoxModalDialogFragment.TAG));
    }

    @Test
    public void provideLocationInfoOptOutTurnsTelemetryOff() {
        MainActivity activity = launch();
        new MapBoxProvideLocationInfoDialogFragment().show(activity.getSupportFragmentManager(),
                MapBoxProvideLocationInfoDialogFragment.TAG);

        dialogView(activity, MapBoxProvideLocationInfoDialogFragment.TAG).findViewById(R.id.opt_out).performClick();

        assertEquals(TelemetryEnabler.State.DISABLED, TelemetryEnabler.retrieveTelemetryStateFromPreferences());
    }

    @Test
    public void roadwayPageShortcutAsksFirst() {
        MainActivity activity = launch();
        activity.setupWebView(WebViewType.ROADWAY, 0, "道路交通情報", null);
        activity.showFragment(UIFragmentType.COMMON_WEB_VIEW);
        ShadowLooper.idleMainLooper();

        activity.getCurrentFragment().requireView().findViewById(R.id.common_web_view_shortcut).performClick();
        ShadowLooper.idleMainLooper();

        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShortcutConfirmDialogFragment.class.getSimpleName());
        assertTrue(ask.getDialog().isShowing());
    }
}
