package jp.co.weltalin.android.apps.navi.voiceoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void turningTheSettingOnAsksForTheCautionFirst() {
        MainActivity activity = launch();
        activity.showFragment(UIFragmentType.VOICE_OPERATION_CONFIG);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentFragment() instanceof VoiceOperationConfigFragment);

        Switch mode = activity.findViewById(R.id.voice_operation_switch);
        assertFalse(mode.isChecked());
        mode.performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.voice_operation_caution_title), shadowOf(dialog).getTitle().toString());
        // The mode stays off until the dialogs are answered.
        assertFalse(activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE)
                .getBoolean("VoiceOperationMode", false));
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
