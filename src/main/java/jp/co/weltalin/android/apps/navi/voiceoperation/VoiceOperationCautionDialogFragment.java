/*
 * Shows the first of the two voice-operation dialogs, a caution with a checkbox, and passes the
 * user's choice on. Accepting reports true at once when the agreement dialog is marked hidden.
 * Otherwise it opens that dialog with the same callback, which then gives the final answer. In
 * both cases the checkbox state is stored as VoiceOperationHideCautionDialog. Declining reports
 * false and clears that flag, and cancelling reports false.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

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

public class VoiceOperationCautionDialogFragment extends DialogFragment {
    
    public static final String FRAGMENT_TAG = "voice_operation_caution_dialog_fragment";

    private SharedPreferences mSharedPreferences;
    
    /**
     * Passed on unchanged to the agreement dialog, so both dialogs answer the same caller.
     */
    public final VoiceOperationDialogCallback mVoiceOperationDialogCallback;

    /**
     * Needed for recreation by the system; the null callback makes onCreate dismiss the restored
     * copy.
     */
    public VoiceOperationCautionDialogFragment() {
        this(null);
    }

    private VoiceOperationCautionDialogFragment(final VoiceOperationDialogCallback voiceOperationDialogCallback) {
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

    public static void showDialog(final FragmentActivity activity, final VoiceOperationDialogCallback voiceOperationDialogCallback) {
        new VoiceOperationCautionDialogFragment(voiceOperationDialogCallback).show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Captured by the positive button's lambda to open the agreement dialog from the same
        // activity.
        final FragmentActivity activity = getActivity();
        final CheckBox checkBox = (CheckBox) View.inflate(activity, 2131493269, null);
        mSharedPreferences = activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE);
        return new AlertDialog.Builder(activity)
            .setTitle(2131756339)
            .setMessage(2131756337)
            .setView(checkBox)
            .setPositiveButton(2131756338, (dialog, which) -> {
                // With the agreement flag stored true, accepting here completes the flow with
                // true; with it false or unset, the agreement dialog opens and this one closes
                // without reporting.
                if (mSharedPreferences.getBoolean("VoiceOperationHideAgreementDialog", false)) {
                    // 同意文ダイアログ非表示の場合はvoice_operation_modeをtrueに設定する
                    mVoiceOperationDialogCallback.onClick(true);
                }else {
                    VoiceOperationAgreementDialogFragment.showDialog(activity, mVoiceOperationDialogCallback);
                }
                // Saved on both branches, even if the agreement dialog is later declined, so the
                // caution step can still be skipped next time.
                mSharedPreferences.edit().putBoolean("VoiceOperationHideCautionDialog", checkBox.isChecked()).apply();
            })
            .setNegativeButton(2131756351, (dialog, which) -> {
                mVoiceOperationDialogCallback.onClick(false);
                // Declining always resets the flag, so the caution shows again on the next
                // switch-on.
                mSharedPreferences.edit().putBoolean("VoiceOperationHideCautionDialog", false).apply();
            })
            .create();
    }

    /**
     * Cancelling reports false and leaves the stored flag unchanged.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        mVoiceOperationDialogCallback.onClick(false);
    }
}
