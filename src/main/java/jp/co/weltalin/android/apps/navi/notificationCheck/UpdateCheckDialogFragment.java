/*
 * Shows an update prompt whose only button opens the app's store page through a VIEW intent on a
 * market: URI. The prompt cannot be left by back or an outside tap.
 */
package jp.co.weltalin.android.apps.navi.notificationCheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;

public class UpdateCheckDialogFragment extends DialogFragment {
    /**
     * NotificationCheckFragment looks the dialog up by this same string to avoid stacking copies.
     */
    public static final String TAG_UPDATE_CHECK = "update_check_dialog_fragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.update_check_dialog_title);
        builder.setMessage(R.string.update_check_dialog_message);
        // As an AlertDialog button, it dismisses the dialog after starting the store activity, so
        // the prompt can show again on a later update report.
        builder.setPositiveButton(R.string.update_check_dialog_dlbtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent updateIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=jp.co.weltalin.android.apps.navi"));
                startActivity(updateIntent);
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consume the back key so the dialog cannot be dismissed
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                // Other keys return false so their normal handling goes on.
                return false;
            }
        });
        // Together with the back-key listener and the outside-touch flag below, this leaves the
        // positive button as the only way to close the prompt.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
