package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DarkModeUtilTest {

    /** Registered as NaviApplication.onCreate registers it, for an activity of the app. */
    private static ActivityController<android.app.Activity> start() {
        Application app = ApplicationProvider.getApplicationContext();
        app.registerActivityLifecycleCallbacks(DarkModeUtil.lifecycleCallbacks);
        return Robolectric.buildActivity(android.app.Activity.class).setup();
    }

    @Test
    @Config(qualifiers = "night")
    public void onWhileAnActivityShowsInNightModeAndOffOnceItStops() {
        ActivityController<android.app.Activity> controller = start();
        assertTrue(DarkModeUtil.state.isEnabled());
        assertTrue(DarkModeUtil.helper.isDarkMode());
        controller.pause().stop();
        assertFalse(DarkModeUtil.INSTANCE.isEnabled());
    }

    @Test
    @Config(qualifiers = "notnight")
    public void offInDayMode() {
        start();
        assertFalse(DarkModeUtil.state.isEnabled());
    }
}
