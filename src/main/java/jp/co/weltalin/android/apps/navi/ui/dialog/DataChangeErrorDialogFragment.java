/*
 * Shows a one-button error dialog for a failed data download and reports the press, with this
 * fragment's tag, to an optional DialogResultListener. Back is consumed, and cancel and outside
 * touches are turned off, so the single positive button is the only way out.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;

public class DataChangeErrorDialogFragment extends DialogFragment {
    /**
     * Stays null until setDialogListener is called; removeDialogListener sets it back to null,
     * after which presses only dismiss.
     */
    private DialogResultListener mListener = null;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String currentTag = getTag();

        builder.setTitle(R.string.data_dl_error_title);
        builder.setMessage(R.string.data_dl_error_message);

        builder.setPositiveButton(R.string.data_dl_error_btoff, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss runs before the callback, so the listener is called with the dialog
                // already closing.
                dismiss();

                if (null != mListener) {
                    mListener.onPositiveClick(currentTag);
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
}
