package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.config.ChoiceItem;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
