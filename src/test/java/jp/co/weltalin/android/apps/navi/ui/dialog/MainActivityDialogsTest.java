package jp.co.weltalin.android.apps.navi.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import jp.co.weltalin.android.apps.navi.Taps;

/** The dialogs that MainActivity's screens show over themselves, each added as its caller adds it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDialogsTest {

    private MainActivity activity;

    @Before
    public void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private Dialog show(DialogFragment fragment, String tag) {
        fragment.show(activity.getSupportFragmentManager(), tag);
        ShadowLooper.idleMainLooper();
        return fragment.getDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        Taps.tap(dialog.getButton(which));
    }

    /** The start screen's long press on its menu button adds it. */
    @Test
    public void debugLogCancelCloses() {
        DebugLogDialogFragment fragment = new DebugLogDialogFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, DebugLogDialogFragment.TAG).commitAllowingStateLoss();
        ShadowLooper.idleMainLooper();
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());

        Taps.tap(dialog.findViewById(R.id.log_btn_cancel));
        assertFalse(dialog.isShowing());
    }

    /** The route select screen hands it the route's guide points. */
    @Test
    public void jalbeLixWritesAPseudoLogOfTheRoute() {
        ArrayList<YNNaviWrapper.GuidePoint> points = new ArrayList<>();
        for (double lon : new double[] {139.70, 139.701}) {
            YNNaviWrapper.GuidePoint point = new YNNaviWrapper.GuidePoint();
            point.coordinate.latitude = 35.0;
            point.coordinate.longitude = lon;
            points.add(point);
        }
        JalbeLixControlDialogFragment fragment = new JalbeLixControlDialogFragment(null);
        Bundle args = new Bundle();
        args.putSerializable("pointList", points);
        fragment.setArguments(args);
        AlertDialog dialog = (AlertDialog) show(fragment, "jalbelix");

        ((EditText) dialog.findViewById(R.id.nmt_speed_text)).setText("10");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        File[] logs = activity.getExternalFilesDir("dbg").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("pseudo_log_") && logs[0].length() > 0);
    }

    @Test
    public void jalbeLixWithoutASpeedWritesNothing() {
        JalbeLixControlDialogFragment fragment = new JalbeLixControlDialogFragment(null);
        Bundle args = new Bundle();
        args.putSerializable("pointList", new ArrayList<YNNaviWrapper.GuidePoint>());
        fragment.setArguments(args);
        AlertDialog dialog = (AlertDialog) show(fragment, "jalbelix");

        click(dialog, DialogInterface.BUTTON_POSITIVE); // the speed field left empty
        assertEquals(0, activity.getExternalFilesDir("dbg").listFiles().length);
    }

    /** The stop button's long press shows it in a debug build; without the engine it only closes. */
    @Test
    public void simulationControlShowsTheSpeedOfTheTypedStep() {
        AlertDialog dialog = (AlertDialog) show(new SimulationControlDialogFragment(), "simulation");
        EditText input = dialog.findViewById(R.id.nmt_edit_text);
        input.setText("14");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("約100km/h", ((TextView) dialog.findViewById(R.id.nmt_speed_text)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void naviStartMessageCancelTellsTheServiceToStop() {
        AlertDialog dialog = (AlertDialog) show(new NaviStartMessageDialogFragment(), "navi_start_message");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals("stop_navi", sent.getStringExtra("send"));
        assertFalse(dialog.isShowing());
    }

    /** The route tabs add it when no car is registered. */
    @Test
    public void registerMyCarOffersToRegisterAndBackCloses() {
        RegisterMyCarDialogFragment fragment = new RegisterMyCarDialogFragment();
        Bundle args = new Bundle();
        args.putInt(RegisterMyCarDialogFragment.KEY_RESISTER_STATE, RegisterMyCarDialogFragment.NO_CAR_VALUE);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, RegisterMyCarDialogFragment.TAG).commit();
        ShadowLooper.idleMainLooper();
        Dialog dialog = fragment.getDialog();

        assertEquals("マイカー登録する", ((Button) dialog.findViewById(R.id.register_button)).getText().toString());
        Taps.tap(dialog.findViewById(R.id.back_button));
        assertFalse(dialog.isShowing());
    }
}
