package jp.co.weltalin.approach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Its own class: Approach and DeferredService keep the first test's context for the process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeferredInvisibleActivityTest {

    @Test
    public void invisibleActivityAsksTheRedirectorInTheBrowserAndCloses() {
        Application app = ApplicationProvider.getApplicationContext();
        Approach.getInstance(app);
        Intent intent = new Intent(app, DeferredInvisibleActivity.class)
                .putExtra("fallbackUrl", "https://example.invalid/fallback").putExtra("expire", 600).putExtra("packageName", "");

        DeferredInvisibleActivity activity = Robolectric.buildActivity(DeferredInvisibleActivity.class, intent).create().get();

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("/rd/get_deferred", browser.getData().getPath());
        assertEquals("https://example.invalid/fallback", browser.getData().getQueryParameter("fallback"));
        assertTrue(activity.isFinishing());
    }
}
