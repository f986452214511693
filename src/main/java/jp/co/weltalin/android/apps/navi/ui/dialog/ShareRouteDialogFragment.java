/*
 * Asks whether to send the route, showing a caller-supplied message with send and cancel buttons.
 * The choice is reported, with this fragment's tag, to an optional DialogResultListener. Only the
 * buttons close it, since Back is consumed and cancel and outside touch are off.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

public class ShareRouteDialogFragment extends DialogFragment {
    private DialogResultListener mListener = null;
    /**
     * Read only in onCreateDialog, so setMessage must be called before the dialog is built; a
     * later call does not change a dialog already created.
     */
    private String mMessage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Read once when the dialog is built so both handlers report the same tag.
        final String currentTag = getTag();

        builder.setTitle("このルートを送る");
        builder.setMessage(mMessage);

        builder.setPositiveButton("送信", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss happens before the callback, the same order as the negative button.
                dismiss();

                if (null != mListener) {
                    mListener.onPositiveClick(currentTag);
                }
            }
        });

        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();

                if (null != mListener) {
                    mListener.onNegativeClick(currentTag);
                }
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

    public void removeDialogListener(){
        mListener = null;
    }

    public void setDialogListener(DialogResultListener listener){
        mListener = listener;
    }

    public void setMessage(String message){
        mMessage = message;
    }
}
