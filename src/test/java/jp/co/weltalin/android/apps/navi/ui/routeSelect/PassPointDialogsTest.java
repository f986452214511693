package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassPointDialogsTest {

    public static class Target extends Fragment
            implements AddPassPointDialogFragment.AddPassPointListener, DeletePassPointDialogFragment.DeletePassPointListener {
        int added;
        int deleted;

        @Override public void addPassPoint() { added++; }
        @Override public void onDeletePassPoint() { deleted++; }
    }

    private Target hostTarget(FragmentActivity activity) {
        Target target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        return target;
    }

    @Test
    public void addButtonTellsTheTargetAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Target target = hostTarget(activity);
        AddPassPointDialogFragment dialog = new AddPassPointDialogFragment();
        dialog.setTargetFragment(target, 0);
        dialog.show(activity.getSupportFragmentManager(), "add");
        ShadowLooper.idleMainLooper();

        Taps.tap(dialog.getDialog().findViewById(R.id.btn_plus));

        assertEquals(1, target.added);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("add"));
    }

    @Test
    public void deleteButtonTellsTheListenerButCancelDoesNot() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Target target = hostTarget(activity);
        DeletePassPointDialogFragment dialog = new DeletePassPointDialogFragment();
        dialog.setListener(target);
        dialog.show(activity.getSupportFragmentManager(), "delete");
        ShadowLooper.idleMainLooper();
        Taps.tap(dialog.getDialog().findViewById(R.id.btn_cancel_1));
        assertEquals(0, target.deleted);

        DeletePassPointDialogFragment again = new DeletePassPointDialogFragment();
        again.setListener(target);
        again.show(activity.getSupportFragmentManager(), "delete");
        ShadowLooper.idleMainLooper();
        Taps.tap(again.getDialog().findViewById(R.id.btn_delete));
        assertEquals(1, target.deleted);
    }
}
