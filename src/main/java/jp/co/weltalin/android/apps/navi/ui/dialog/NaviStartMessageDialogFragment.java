/*
 * Shows a message before navigation starts. The positive button just closes it, while the negative
 * one tells NaviStartCoordinator's shared instance that the start was cancelled. Back is consumed,
 * and cancel and outside touches are disabled, so one of the two buttons must be pressed.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import navistart.NaviStartCoordinator;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

public class NaviStartMessageDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        MainActivity activity = (MainActivity) getActivity();
        // Final copy so the anonymous listener can use it; getActivity is read once, when the
        // dialog is built.
        final MainActivity mainActivity = activity;

        builder.setTitle(R.string.navi_start_message_title);
        builder.setMessage(R.string.navi_start_message_msg);
        builder.setPositiveButton(R.string.navi_start_success, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.navi_start_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel notice depends on the host captured at creation. If that host was
                // null, the dialog still closes but the coordinator is not told.
                if (mainActivity != null && mainActivity instanceof MainActivity) {
                    NaviStartCoordinator.instance.onStartCanceled();
                }

                dismiss();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        builder.setCancelable(false);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
