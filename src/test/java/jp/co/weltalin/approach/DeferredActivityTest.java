package jp.co.weltalin.approach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeferredActivityTest {

    @Test
    public void returningBeforeTheBrowserOpensCancelsTheDeferredLink() {
        Application app = ApplicationProvider.getApplicationContext();
        int[] cancels = {0};
        Approach.getInstance(app).execDeferredDeepLinkingWithBrowser("https://example.invalid/fallback", 600, () -> cancels[0]++);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeferredActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DeferredActivity> controller = Robolectric.buildActivity(DeferredActivity.class, started).create();
        DeferredActivity activity = controller.get();

        Intent forResult = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeferredInvisibleActivity.class.getName(), forResult.getComponent().getClassName());
        assertEquals("https://example.invalid/fallback", forResult.getStringExtra("fallbackUrl"));
        assertEquals(600, forResult.getIntExtra("expire", 0));

        shadowOf(activity).receiveResult(forResult, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancels[0]);
        assertNull(Injection.provideDeferredService(app).getListener());
    }
}
