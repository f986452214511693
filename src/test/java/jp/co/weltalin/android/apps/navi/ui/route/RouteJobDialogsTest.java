package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveRecordBadgeManager;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveScoreConfig;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.GetBadgeDialog;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.GetMedalDialog;
import jp.co.weltalin.android.apps.navi.ui.routeFb.FbDialog;

/**
 * The route part's dialogs over MainActivity: the parking delete dialog from the delete option of the
 * parking screen that the sheet's parking button opens, and the badge, medal and feedback dialogs shown
 * with the arguments their callers put in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteJobDialogsTest {

    private static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Dialog show(MainActivity activity, DialogFragment fragment, Bundle args) {
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    @Test
    public void parkingDeleteDialogGoesBackToTheDriveScreen() {
        MainActivity activity = launch();
        RouteSheetTest.parkingButton(activity);
        Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.simple_alternative_option1));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ParkingInfoDelete");

        Taps.tap(dialog.getDialog().findViewById(R.id.right_button));
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
    }

    @Test
    public void badgeDialogShowsTheNextRank() {
        MainActivity activity = launch();
        for (int i = 0; i < 5; i++) DriveRecordBadgeManager.instance.showYearBadge(); // bronze
        Bundle args = new Bundle();
        args.putInt("BadgeClickedIndex", 0);
        Dialog dialog = show(activity, new GetBadgeDialog(), args);
        assertEquals(activity.getString(R.string.badge_silver),
                ((TextView) dialog.findViewById(R.id.txt_badge)).getText().toString());
    }

    @Test
    public void medalDialogShowsTheDistance() {
        MainActivity activity = launch();
        DriveScoreConfig.Stage stage = DriveScoreConfig.INSTANCE.getStage2();
        Bundle args = new Bundle();
        args.putInt("stage", stage.getTitleRes());
        args.putInt("animation", stage.getSummaryRes());
        args.putInt("drive_distance", 12000);
        args.putInt("share_image", stage.getRank());
        Dialog dialog = show(activity, new GetMedalDialog(), args);
        assertEquals(String.format("%,d", 12000), ((TextView) dialog.findViewById(R.id.T17)).getText().toString());
    }

    @Test
    public void feedbackDialogHidesTheEndButton() {
        MainActivity activity = launch();
        Dialog dialog = show(activity, new FbDialog(), null);
        assertFalse(dialog.findViewById(R.id.feedback_end).getVisibility() == View.VISIBLE);
    }
}
