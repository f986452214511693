package jp.co.weltalin.android.apps.navi.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The my garage tab opens when the yjcarnavi://mygarage link reaches the running app, and back leaves it. */
@RunWith(RobolectricTestRunner.class)
public class MyGarageFragmentTest {

    @Test
    public void opensFromTheLinkAndBackReturns() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://mygarage")));
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        assertEquals(UIFragmentType.MY_GARAGE, activity.getCurrentFragmentType());
        assertTrue(activity.getCurrentFragment() instanceof MyGarageFragment);

        activity.getCurrentUIFragment().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE, activity.getCurrentFragmentType());
    }
}
