/*
 * Shows a two-button confirmation dialog for a connection error and passes the user's choice,
 * tagged with this fragment's tag, to an optional DialogResultListener. Only the buttons close it:
 * Back is swallowed, and cancel and outside touches are disabled. Each button dismisses first and
 * then calls the listener.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;

public class ConnectionErrorDialogFragment extends DialogFragment {
    /**
     * Null until setDialogListener is called. Both buttons check it, so a press with no listener
     * only dismisses.
     */
    private DialogResultListener mListener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Read once here so both click handlers report the same tag the fragment was added with.
        final String tag = getTag();

        builder.setTitle(R.string.connect_cancel_dialog_title);
        builder.setMessage(R.string.connect_cancel_dialog_msg);

        builder.setPositiveButton(R.string.connect_cancel_dialog_success, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (null != mListener) {
                    mListener.onPositiveClick(tag);
                }
            }
        });

        builder.setNegativeButton(R.string.connect_cancel_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (null != mListener) {
                    mListener.onNegativeClick(tag);
                }
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for Back consumes the key, so it neither cancels nor dismisses;
                // other keys pass through.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        builder.setCancelable(false);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public void removeDialogListener(){
        mListener = null;
    }

    public void setDialogListener(DialogResultListener listener){
        mListener = listener;
    }
}
