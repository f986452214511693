package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HaasNoticeDialogFragmentTest {

    public static class Target extends Fragment {
        int result = Integer.MIN_VALUE;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            result = resultCode;
        }
    }

    private HaasNoticeDialogFragment show(MainActivity activity, Target target) {
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        HaasNoticeDialogFragment dialog = new HaasNoticeDialogFragment();
        dialog.setTargetFragment(target, 7);
        dialog.show(activity.getSupportFragmentManager(), HaasNoticeDialogFragment.FRAGMENT_TAG);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void onlyTheButtonClosesItAndTheTargetGetsOk() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Target target = new Target();
        HaasNoticeDialogFragment dialog = show(activity, target);
        assertFalse(dialog.isCancelable());
        View view = dialog.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.appcore_id_032b).getVisibility());

        // SimpleButton takes its clicks on its inner layout
        ViewGroup button = view.findViewById(R.id.button);
        Taps.tap(button.getChildAt(0).findViewById(R.id.button));

        // the app's start (DeviceCheckFragment) shows its own notice under the same tag
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(dialog));
        assertEquals(Activity.RESULT_OK, target.result);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHidesTheImage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HaasNoticeDialogFragment dialog = show(activity, new Target());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.appcore_id_032b).getVisibility());
    }
}
