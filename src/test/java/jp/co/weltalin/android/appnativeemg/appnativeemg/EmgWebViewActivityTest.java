package jp.co.weltalin.android.appnativeemg.appnativeemg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import jp.co.weltalin.android.appnativeemg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmgWebViewActivityTest {

    @Test
    public void launchOpensTheBulletinPage() {
        Application app = ApplicationProvider.getApplicationContext();
        EmgWebViewActivity.Companion.launch(app, "https://example.invalid/emg/eq");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        EmgWebViewActivity activity = Robolectric.buildActivity(EmgWebViewActivity.class, started).setup().get();

        WebView webView = activity.findViewById(R.id.emg_web_view);
        assertEquals("https://example.invalid/emg/eq", shadowOf(webView).getLastLoadedUrl());
    }
}
