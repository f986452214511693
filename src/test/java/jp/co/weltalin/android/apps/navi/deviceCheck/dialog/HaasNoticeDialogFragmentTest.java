package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HaasNoticeDialogFragmentTest {

    public static class Target extends Fragment {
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
    @Config(qualifiers = "land")
    public void landscapeHidesTheImage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HaasNoticeDialogFragment dialog = show(activity, new Target());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.appcore_id_032b).getVisibility());
    }
}
