/*
 * Shows a dialog that cannot be cancelled, whose single button opens the system app-details
 * settings screen for this app.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class VoiceOperationPermissionDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "voice_operation_permission_dialog_fragment";

    /**
     * Public no-arg constructor used by the fragment framework on recreation; the dialog holds no
     * state to restore.
     */
    public VoiceOperationPermissionDialogFragment() {
    }

    public static void showDialog(final FragmentActivity activity) {
        new VoiceOperationPermissionDialogFragment().show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Back and outside touches do nothing, so the button is the only way to close the dialog.
        setCancelable(false);
        return new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(2131755930)
                .setMessage(2131755929)
                .setPositiveButton(2131756393, (dialog, which) -> {
                    // Same action string as Settings.ACTION_APPLICATION_DETAILS_SETTINGS; the
                    // "package" URI built from this app's package name selects which app's page
                    // opens.
                    final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .create();
    }
}
