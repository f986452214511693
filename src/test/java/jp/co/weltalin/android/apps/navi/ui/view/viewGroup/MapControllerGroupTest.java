package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.EnableTrackingImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import jp.co.weltalin.android.apps.navi.Taps;

/** The map's button group as the map-reading screen builds it; its tracking button goes back to the drive screen. */
@RunWith(RobolectricTestRunner.class)
public class MapControllerGroupTest {

    @Test
    public void trackingButtonReturnsToTheDriveScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        activity.showFragment(UIFragmentType.NORMAL_READ_MAP);
        ShadowLooper.idleMainLooper();
        MapControllerGroup group = activity.getShownFragment().requireView().findViewById(R.id.map_control_group);
        EnableTrackingImageButton tracking = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EnableTrackingImageButton) {
                tracking = (EnableTrackingImageButton) child;
            }
        }
        assertNotNull(tracking);

        Taps.tap(tracking);
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
    }
}
