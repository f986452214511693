/*
 * Shows a dialog with a title, a message and one OK button that the user cannot cancel. OK is the
 * only way to close it.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;

/**
 * 海外仕向け端末 ダイアログ
 */
public class UseAbroadDialogFragment extends DialogFragment {
    public static final String TAG = "use_abroad_dialog_fragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Cancelability is set on the fragment, not on the builder, so back presses and outside
        // touches are ignored.
        setCancelable(false);

        builder.setTitle(R.string.service_area_dialog_title);
        builder.setMessage(R.string.service_area_dialog_description);
        builder.setPositiveButton(R.string.service_area_dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing through the fragment lets the fragment manager remove the
                        // fragment as well as the dialog.
                        dismiss();
                    }
                });

        return builder.create();
    }
}
