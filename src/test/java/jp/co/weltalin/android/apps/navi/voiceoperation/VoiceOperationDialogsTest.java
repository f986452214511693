package jp.co.weltalin.android.apps.navi.voiceoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.apps.navi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import jp.co.weltalin.android.apps.navi.Taps;

/** The voice operation agreement, caution and permission dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceOperationDialogsTest {
    private FragmentActivity activity;
    private SharedPreferences preferences;
    private final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        preferences = activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE);
    }

    private AlertDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void acceptingTheCautionLeadsToTheAgreementWhoseAnswerReachesTheCaller() {
        VoiceOperationCautionDialogFragment.showDialog(activity, answers::add);
        AlertDialog caution = shown();
        assertEquals(activity.getString(R.string.voice_operation_caution_title), shadowOf(caution).getTitle().toString());
        Taps.tap((CheckBox) shadowOf(caution).getView());
        Taps.tap(caution.getButton(AlertDialog.BUTTON_POSITIVE));

        AlertDialog agreement = shown();
        assertEquals(activity.getString(R.string.voice_operation_agreement_title), shadowOf(agreement).getTitle().toString());
        Taps.tap(agreement.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals(List.of(true), answers);
        assertTrue(preferences.getBoolean("VoiceOperationHideCautionDialog", false));
        assertFalse(preferences.getBoolean("VoiceOperationHideAgreementDialog", true));
    }

    @Test
    public void decliningTheAgreementAnswersFalseAndShowsItAgainNextTime() {
        preferences.edit().putBoolean("VoiceOperationHideAgreementDialog", true).apply();
        VoiceOperationAgreementDialogFragment.showDialog(activity, answers::add);
        Taps.tap(shown().getButton(AlertDialog.BUTTON_NEGATIVE));

        assertEquals(List.of(false), answers);
        assertFalse(preferences.getBoolean("VoiceOperationHideAgreementDialog", true));
    }

    @Test
    public void thePermissionDialogOpensTheAppsSettingsPage() {
        VoiceOperationPermissionDialogFragment.showDialog(activity);
        AlertDialog dialog = shown();
        Taps.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getData().toString());
    }

    @Test
    public void turningTheScreenWhileTheDialogsShowKeepsTheAppRunning() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        VoiceOperationCautionDialogFragment.showDialog(controller.get(), answers::add);
        VoiceOperationPermissionDialogFragment.showDialog(controller.get());
        shown();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // the caution has no caller left to answer and closes; the permission notice stays
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(VoiceOperationCautionDialogFragment.FRAGMENT_TAG));
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(VoiceOperationPermissionDialogFragment.FRAGMENT_TAG));
    }
}
