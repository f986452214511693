/*
 * Shows an alert explaining the background location permission; its "設定" button opens this app's
 * system detail settings and its "閉じる" button only closes it. However it closes, onDismiss reports
 * RESULT_OK to the target fragment when one is set, so the caller learns that the dialog ended but
 * not which button was pressed.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class BackgroundLocationPermissionDialogFragment extends DialogFragment {

    public static final String TAG_DEVICE_CHECK = "background_location_permission_dialog_fragment_device_check";
    public static final String TAG_OTHER = "background_location_permission_dialog_fragment_other";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.background_location_permission_description);
        builder.setPositiveButton("設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skipped once the fragment is detached, since the package name comes from the
                // activity.
                if (getActivity() != null) {
                    try {
                        // Opens this app's detail settings, where the permission is changed. If no
                        // activity handles that, the error is only logged.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" URI with this app's name opens this app's own settings
                        // page, not the general app list.
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        DebugLog.logException(e1);
                    }
                }
            }
        });
        // Empty listener: AlertDialog closes itself on any button, and onDismiss still sends the
        // result.
        builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    /**
     * 終了した場合、ターゲットがあればonActivityResultを呼び出す
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Fragment targetFragment = getTargetFragment();
        // With no target set, closing only dismisses.
        if ( targetFragment != null ) {
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        super.onDismiss(dialog);
    }
}
