package jp.co.weltalin.android.apps.navi.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

/**
 * The settings screen's list choice dialog, shown as ListSelectItem shows it: with the options in
 * its arguments and the settings screen as its target fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class ConfigurationCustomDialogFragmentTest {

    /** Stands where ConfigurationFragment stands: it receives the choice in onActivityResult. */
    public static class Target extends Fragment {
        int requestCode = -1;
        int resultCode = -1;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private static Target target;

    private static Dialog show(int position) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "settings").commitNow();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("title", "car icon");
        args.putStringArrayList("select_key", new ArrayList<>(Arrays.asList("CAR", "BIKE")));
        args.putStringArrayList("select_name", new ArrayList<>(Arrays.asList("car", "bike")));
        String icon = String.valueOf(R.drawable.f_hamburger);
        args.putStringArrayList("resource_id", new ArrayList<>(Arrays.asList(icon, icon)));
        ConfigurationCustomDialogFragment fragment = new ConfigurationCustomDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(target, 1);
        fragment.show(target.getFragmentManager(), "tag_custom_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    /** The dialog's own layout: title bar, option list, button bar (OK, cancel). */
    private static LinearLayout core(Dialog dialog) {
        return (LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void press(Dialog dialog, int button) {
        LinearLayout bar = (LinearLayout) core(dialog).getChildAt(2);
        Taps.tap(bar.getChildAt(button));
    }

    @Test
    public void okSendsTheCheckedKeyAndItsPositionToTheSettingsScreen() {
        Dialog dialog = show(0);
        ListView list = (ListView) core(dialog).getChildAt(1);
        list.setItemChecked(1, true);

        press(dialog, 0);
        assertEquals(1, target.requestCode);
        assertEquals(1, target.resultCode);
        assertEquals("BIKE", target.data.getStringExtra("data"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okWithNothingCheckedOnlyCloses() {
        Dialog dialog = show(-1);

        press(dialog, 0);
        assertNull(target.data);
        assertFalse(dialog.isShowing());
    }
}
