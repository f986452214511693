package jp.co.weltalin.android.apps.navi.voiceoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The voice operation setting screen and the voice operation fragment that MainActivity keeps. */
@RunWith(RobolectricTestRunner.class)
public class VoiceOperationScreensTest {

    private MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The settings link opens the settings; their voice operation row opens its screen. */
    static VoiceOperationConfigFragment openConfig(ActivityController<MainActivity> controller) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://conf")));
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        ListView rows = activity.findViewById(R.id.configuration_list);
        String title = activity.getString(R.string.config_voice_operation_title);
        int row = 0;
        while (!shows(rows.getAdapter().getView(row, null, rows), title)) {
            row++;
        }
        rows.setSelection(row);
        ShadowLooper.idleMainLooper();
        Taps.tapItem(rows, row);
        return (VoiceOperationConfigFragment) activity.getShownFragment();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the dialog's accept button. */
    static void accept(AlertDialog dialog) {
        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void turningTheSettingOnAsksForTheCautionAndTheAgreement() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        assertTrue(openConfig(controller) instanceof VoiceOperationConfigFragment);
        Taps.assertOnScreen(activity.findViewById(R.id.voice_operation_agreement_description));

        Switch mode = activity.findViewById(R.id.voice_operation_switch);
        assertFalse(mode.isChecked());
        Taps.tap(mode);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.voice_operation_caution_title), shadowOf(dialog).getTitle().toString());
        // The mode stays off until the dialogs are answered.
        SharedPreferences preferences = activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE);
        assertFalse(preferences.getBoolean("VoiceOperationMode", false));
        accept(dialog);

        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.voice_operation_agreement_title), shadowOf(dialog).getTitle().toString());
        assertFalse(preferences.getBoolean("VoiceOperationMode", false));
        accept(dialog);
        assertTrue(preferences.getBoolean("VoiceOperationMode", false));
        assertTrue(mode.isChecked());
    }

    @Test
    public void voiceModeOnAsksForTheMicrophone() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(VoiceOperationFragment.FRAGMENT_TAG)
                instanceof VoiceOperationFragment);

        activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE).edit()
                .putBoolean("VoiceOperationMode", true).commit();
        ShadowLooper.idleMainLooper();

        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
