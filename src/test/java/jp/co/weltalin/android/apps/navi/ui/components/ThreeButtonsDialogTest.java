package jp.co.weltalin.android.apps.navi.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

/** The three-button dialog, built and shown as the my-garage handler shows its phone dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class ThreeButtonsDialogTest {

    private static ThreeButtonsDialog build(String center, View[] clicked) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ThreeButtonsDialog dialog = new ThreeButtonsDialog(activity);
        dialog.setDialogBase(SimpleDialog.OK_CANCEL, "03-0000-0000", "copy", center, "cancel",
                null, v -> clicked[0] = v, null);
        dialog.getDialog().show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void centerButtonDismissesThenCallsItsListener() {
        View[] clicked = new View[1];
        ThreeButtonsDialog dialog = build("call", clicked);
        Dialog shown = dialog.getDialog();
        ClickableLabel center = shown.findViewById(R.id.center_button);
        assertEquals(View.VISIBLE, center.getVisibility());
        assertTrue(shown.isShowing());

        Taps.tap(center);
        assertFalse(shown.isShowing());
        assertEquals(center, clicked[0]);
    }

    @Test
    public void emptyCenterTextHidesTheCenterButtonAndNullListenersOnlyDismiss() {
        View[] clicked = new View[1];
        ThreeButtonsDialog dialog = build("", clicked);
        Dialog shown = dialog.getDialog();
        assertEquals(View.GONE, shown.findViewById(R.id.center_button).getVisibility());

        Taps.tap(shown.findViewById(R.id.right_btn));
        assertFalse(shown.isShowing());
        assertNull(clicked[0]);
    }
}
