package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewAnimator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import app.domain.DomainRegistry;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.SoundEngineInitializedDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;
import storage.ApplicationConfig;

/** The drive record, my routes and the guidance speech as a user reaches them from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RouteScreensFromMenuTest.PlatformViewAnimator.class)
public class RouteScreensFromMenuTest {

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

    /** Lets the clock run while the window draws its frames: the drawer slides as it is drawn. */
    private static void frames(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            root.draw(new Canvas(frame));
        }
    }

    private static ListView openMenu(MainActivity activity) {
        activity.openMenu();
        frames(activity);
        return activity.findViewById(R.id.menu_list);
    }

    @Test
    public void driveRecordOpensFromTheMenuWithTheStoredScoreAndItsCharts() throws Exception {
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
        MainActivity activity = start();
        openMenu(activity);
        Taps.tap(activity.findViewById(R.id.menu_drive_record_last_score));
        frames(activity);
        assertEquals(UIFragmentType.DRIVE_RECORD, activity.getCurrentFragmentType());
        View screen = activity.getCurrentFragment().requireView();
        Taps.assertOnScreen(screen.findViewById(R.id.drive_record_rate_text));
        assertEquals("85", ((android.widget.TextView) screen.findViewById(R.id.drive_record_rate_text)).getText().toString());
        // The user scrolls down to the score's charts.
        for (int id : new int[] {R.id.drive_score_detail_graph, R.id.drive_score_history}) {
            View chart = screen.findViewById(id);
            screen.findViewById(R.id.drive_record_scroll_view).scrollTo(0, chart.getTop());
            frames(activity);
            Taps.assertOnScreen(chart);
        }
    }

    @Test
    public void myRoutesOpensFromTheMenuWithItsList() throws Exception {
        MainActivity activity = start();
        ListView menu = openMenu(activity);
        int row = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if (UIFragmentType.MYROUTE_SELECT.name().equals(((MenuItem2) menu.getItemAtPosition(i)).getKey())) {
                row = i;
            }
        }
        menu.setSelection(row);
        frames(activity);
        Taps.tapItem(menu, row);
        frames(activity);
        assertEquals(UIFragmentType.MYROUTE_SELECT, activity.getCurrentFragmentType());
        View screen = activity.getCurrentFragment().requireView();
        Taps.assertOnScreen(screen.findViewById(R.id.start_id_01db));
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
