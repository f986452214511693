package jp.co.weltalin.android.apps.navi.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;
import jp.co.weltalin.android.apps.navi.Taps;

/**
 * The route-select tab's fuel dialogs, added to the fragment manager by tag as RouteSelectTabView
 * adds them, and the via-point screen's start/goal time dialog, shown as ViaConfigFragment shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class RouteOptionDialogsTest {

    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static Dialog add(DialogFragment fragment, Bundle args, String tag) {
        fragment.setArguments(args);
        activity().getSupportFragmentManager().beginTransaction().add(fragment, tag).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    @Test
    public void fuelCostShowsTheFourFiguresAndClosesOnOk() {
        Bundle args = new Bundle();
        args.putDouble(FuelCostDialogFragment.FUEL_COST_KEY, 812.5);
        args.putDouble(FuelCostDialogFragment.FUEL_CONSUMPTION_KEY, 15.2);
        args.putInt(FuelCostDialogFragment.AVERAGE_GASOLINE_COST_KEY, 168);
        args.putInt(FuelCostDialogFragment.ROUTE_FUEL_COST_KEY, 900);
        Dialog dialog = add(new FuelCostDialogFragment(), args, FuelCostDialogFragment.TAG);

        assertEquals(dialog.getContext().getString(R.string.fuel_cost, 812.5),
                ((TextView) dialog.findViewById(R.id.mf_text)).getText().toString());
        assertEquals(dialog.getContext().getString(R.string.ryft_cost, 900),
                ((TextView) dialog.findViewById(R.id.gas_text)).getText().toString());
        Taps.tap(dialog.findViewById(R.id.btn_ok));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fuelErrorPicksItsMessageByErrorType() {
        Bundle zero = new Bundle();
        zero.putInt(FuelErrorDialogFragment.ERROR_TYPE_KEY, FuelErrorDialogFragment.ERROR_TYPE_VALUE_DISTANCE_ZERO_ERROR);
        Dialog dialog = add(new FuelErrorDialogFragment(), zero, FuelErrorDialogFragment.TAG);
        assertEquals(dialog.getContext().getString(R.string.fuel_distance_unplugged),
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());

        // A missing type reads as 0: the no-result message.
        Dialog noResult = add(new FuelErrorDialogFragment(), new Bundle(), FuelErrorDialogFragment.TAG);
        assertEquals(noResult.getContext().getString(R.string.fuel_no_result),
                ((TextView) noResult.findViewById(R.id.description_text)).getText().toString());
        Taps.tap(noResult.findViewById(R.id.btn_ok));
        assertFalse(noResult.isShowing());
    }

    private static class TimeRecorder implements StartGoalTimeDialogFragment.TimeSelectListener {
        String tag;
        RouteTimeType type;
        long time;
        boolean expired;
        String negative;

        @Override
        public void onTimeConfirmed(String tag, RouteTimeType routeTimeType, long selectTime) {
            this.tag = tag;
            type = routeTimeType;
            time = selectTime;
        }

        @Override
        public void onNegativeClick(String tag) {
            negative = tag;
        }

        @Override
        public void onTimeExpired() {
            expired = true;
        }
    }

    private static AlertDialog showTime(TimeRecorder recorder) {
        StartGoalTimeDialogFragment fragment = new StartGoalTimeDialogFragment();
        fragment.setRouteTimeType(RouteTimeType.CURRENT);
        fragment.setRouteTime(0);
        fragment.setDialogListener(recorder);
        fragment.show(activity().getSupportFragmentManager(), "start_goal_time");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void startGoalTimeConfirmsTheCurrentTimeWithItsTag() {
        TimeRecorder recorder = new TimeRecorder();
        AlertDialog dialog = showTime(recorder);
        long before = System.currentTimeMillis();

        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("start_goal_time", recorder.tag);
        assertEquals(RouteTimeType.CURRENT, recorder.type);
        assertTrue(recorder.time >= before);
        assertFalse(recorder.expired);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startGoalTimeKeepsBackAndReportsCancelWithItsTag() {
        TimeRecorder recorder = new TimeRecorder();
        AlertDialog dialog = showTime(recorder);

        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        Taps.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("start_goal_time", recorder.negative);
        assertNull(recorder.type);
        assertFalse(dialog.isShowing());
    }
}
