package jp.co.weltalin.android.yssens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The two yssens providers that the manifest declares, as the app's start creates them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YSSensProvidersTest {
    private static final String AUTHORITY = "jp.co.weltalin.android.apps.navi.appsharedidprovider";

    @Test
    public void lifecycleProviderInitialisesTheSdkAndFollowsActivities() {
        // Android attaches the app's own providers to the Application before its onCreate.
        ProviderInfo info = new ProviderInfo();
        info.authority = "jp.co.weltalin.android.apps.navi.yssensactivitylifecyclecontentprovider";
        new YSSensActivityLifecycleContentProvider().attachInfo(RuntimeEnvironment.getApplication(), info);
        assertTrue(SdkInitializer.isInitialized());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LifecycleCallbacks.isForeground());
        controller.pause().stop();
        assertFalse(LifecycleCallbacks.isForeground());
    }

    @Test
    public void sharedIdProviderRefusesACallerItCannotVerify() {
        YSSensAppSharedIdProvider provider =
                Robolectric.buildContentProvider(YSSensAppSharedIdProvider.class).create().get();
        try {
            provider.query(Uri.parse("content://" + AUTHORITY + "/appsharedid"), null, null, null, null);
            fail("a caller whose signature cannot be read must be refused");
        } catch (SecurityException expected) {
        }
    }
}
