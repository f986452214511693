/*
 * Asks the user to accept the voice-operation terms and reports the answer through
 * VoiceOperationDialogCallback. Accepting passes true and stores the checkbox state as
 * VoiceOperationHideAgreementDialog in the "VoiceOperation" preferences, which the settings screen
 * reads before showing this dialog again. Declining passes false and clears that flag, and
 * cancelling passes false without touching it.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class VoiceOperationAgreementDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "voice_operation_config_dialog_fragment";

    private SharedPreferences mSharedPreferences;

    private final VoiceOperationDialogCallback mVoiceOperationDialogCallback;

    /**
     * Public no-arg constructor for the fragment framework; it leaves the callback null, which
     * onCreate treats as a restored instance.
     */
    public VoiceOperationAgreementDialogFragment() {
        this(null);
    }

    private VoiceOperationAgreementDialogFragment(final VoiceOperationDialogCallback voiceOperationDialogCallback) {
        mVoiceOperationDialogCallback = voiceOperationDialogCallback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system, it has no caller to answer: it closes, and the switch shows
        // the stored mode.
        if (mVoiceOperationDialogCallback == null) {
            dismiss();
        }
    }

    /**
     * The callback is held only in this instance's field, so only a dialog shown through this
     * method can answer a caller.
     */
    public static void showDialog(final FragmentActivity activity, final VoiceOperationDialogCallback voiceOperationDialogCallback) {
        new VoiceOperationAgreementDialogFragment(voiceOperationDialogCallback).show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // A lone CheckBox is the dialog's custom view; its state is read only when the positive
        // button is pressed.
        final CheckBox checkBox = (CheckBox) View.inflate(activity, 2131493269, null);
        mSharedPreferences = activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE);
        return new AlertDialog.Builder(activity)
                .setTitle(2131756343)
                .setMessage(2131756341)
                .setView(checkBox)
                .setPositiveButton(2131756342, (dialog, which) -> {
                    mVoiceOperationDialogCallback.onClick(true);
                    mSharedPreferences.edit().putBoolean("VoiceOperationHideAgreementDialog", checkBox.isChecked()).apply();
                })
                .setNegativeButton(2131756351, (dialog, which) -> {
                    mVoiceOperationDialogCallback.onClick(false);
                    mSharedPreferences.edit().putBoolean("VoiceOperationHideAgreementDialog", false).apply();
                })
                .create();
    }

    /**
     * Back or a touch outside counts as declining but leaves the stored hide flag as it was.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        mVoiceOperationDialogCallback.onClick(false);
    }
}
