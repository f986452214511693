package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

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
    public void searchBarOpensMenuKeywordSearchAndVoiceSearch() throws Exception {
        MainActivity activity = launch();
        Taps.screenshot(activity.findViewById(R.id.app_bar), "main_screen");
        Taps.tap(activity.findViewById(R.id.menu_and_back_button));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Taps.screenshot(activity.findViewById(R.id.app_bar), "main_menu"); // draws the drawer's slide
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isDrawerClosed());

        activity = launch();
        Taps.tap(activity.findViewById(R.id.input_text_area));
        assertEquals(UIFragmentManager.UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());

        activity = launch();
        Taps.tap(activity.findViewById(R.id.voice_icon_button));
        assertEquals(UIFragmentManager.UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
        // the voice search asks for the microphone first
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
