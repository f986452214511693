package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's first launch (this class's only test, so its process's first) shows the location data notice; only
 * its button closes it, and the device check goes on to ask for the location permission.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HaasNoticeAtFirstLaunchTest {

    @Test
    public void onlyItsLabelledButtonBelowTheBodyClosesItAndTheChecksGoOn() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(HaasNoticeDialogFragment.FRAGMENT_TAG);
        assertFalse(notice.isCancelable());
        View view = notice.requireView();
        ImageView image = view.findViewById(R.id.appcore_id_032b);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        ViewGroup button = view.findViewById(R.id.button);
        View area = button.getChildAt(0).findViewById(R.id.button);
        TextView label = Taps.assertOnScreen(button.findViewById(R.id.label));
        assertEquals(activity.getString(R.string.dialog_ok), label.getText().toString());
        assertSame(area, label.getParent());
        View body = view.findViewById(R.id.body);
        int[] bodyAt = new int[2];
        int[] areaAt = new int[2];
        body.getLocationInWindow(bodyAt);
        area.getLocationInWindow(areaAt);
        assertTrue(areaAt[1] >= bodyAt[1] + body.getHeight());
        Taps.screenshot(view, "haas_notice");

        assertNull(shadowOf(activity).getLastRequestedPermission());
        Taps.tap(area);
        assertFalse(notice.isAdded());
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
