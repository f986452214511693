/*
 * Shows a dialog that only its two buttons can close: the positive one opens the app's details
 * page through a market: VIEW intent and then dismisses, and the negative one just dismisses.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class UpdateVersionDialogFragment extends DialogFragment {
    public static final String TAG = "update_version_dialog_fragment";

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        getTag();
        builder.setTitle(2131756303);
        builder.setMessage(2131756300);
        builder.setPositiveButton(2131756302, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=jp.co.weltalin.android.apps.navi"));
                UpdateVersionDialogFragment.this.startActivity(intent);
                UpdateVersionDialogFragment.this.dismiss();
            }
        });
        builder.setNegativeButton(2131756301, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UpdateVersionDialogFragment.this.dismiss();
            }
        });
        // With both cancel paths turned off, neither the back key nor a touch outside closes the
        // dialog.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
