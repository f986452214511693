/*
 * Shows an alert that the sound engine failed to initialize. The positive button clears the
 * agreement-displayed flag on NaviController.instance and finishes the activity. The negative
 * button only closes the dialog, and the dialog stays cancelable.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;

import app.navi.history.NaviController;

public class SoundEngineInitializedDialogFragment extends DialogFragment {

    public static final String TAG = "sound_engine_initialized_dialog_fragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sound_engine_initialization_failure_dialog_title);
        builder.setMessage(R.string.sound_engine_initialization_failure_dialog_message);
        builder.setPositiveButton(R.string.sound_engine_initialization_failure_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A click can arrive after the fragment has detached. In that case getActivity()
                // is null and nothing happens, not even the flag reset.
                if (getActivity() != null) {
                    NaviController.instance.setYjAgreementDisplayed(false);
                    getActivity().finish();
                }
            }
        });
        // With a null listener, the button just closes the dialog.
        builder.setNegativeButton(R.string.sound_engine_initialization_failure_dialog_cancel, null);
        return builder.create();
    }
}
