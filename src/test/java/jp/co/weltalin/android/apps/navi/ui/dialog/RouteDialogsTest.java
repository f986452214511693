package jp.co.weltalin.android.apps.navi.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

/** The route screens' dialogs (avoidance route, parking charge, search not found), shown in an activity of AppTheme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class RouteDialogsTest {

    private static Dialog show(DialogFragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        fragment.show(controller.setup().get().getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    @Test
    public void avoidanceRouteReportsUseOnceAndCancelOnBack() {
        List<AvoidanceRouteDialogFragment.Action> actions = new ArrayList<>();
        AvoidanceRouteDialogFragment fragment = new AvoidanceRouteDialogFragment();
        fragment.setAvoidanceRouteDialogListener(actions::add);
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        fragment.setImage(image);
        Dialog dialog = show(fragment);

        ImageView shown = dialog.findViewById(R.id.iv_image);
        assertSame(image, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        Taps.tap(dialog.findViewById(R.id.btn_use));
        assertEquals(List.of(AvoidanceRouteDialogFragment.Action.USE), actions);
        assertFalse(dialog.isShowing());

        AvoidanceRouteDialogFragment again = new AvoidanceRouteDialogFragment();
        again.setAvoidanceRouteDialogListener(actions::add);
        show(again).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AvoidanceRouteDialogFragment.Action.CANCEL, actions.get(1));
    }

    @Test
    public void parkingChargeClosesWithItsButton() {
        ParkingChargeDialogFragment fragment = new ParkingChargeDialogFragment();
        Dialog dialog = show(fragment);

        Taps.tap(dialog.findViewById(R.id.btn_close));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void searchNotFoundKeepsBackAndClosesOnOk() {
        AlertDialog dialog = (AlertDialog) show(new LocationSearchNotFoundDialogFragment());

        assertEquals(dialog.getContext().getString(R.string.search_info_searching_location),
                shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
    }
}
