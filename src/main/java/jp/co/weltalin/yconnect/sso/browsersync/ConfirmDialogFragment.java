/*
 * Asks whether to also log in to the browser and reports the choice to the host activity through
 * ConfirmDialogListener. The listener is taken from the context on attach if it implements the
 * interface and is cleared on detach; with no listener, no callback is made. Yes calls
 * onConfirmed, the cancel button and the back key call onCancelled, and other cancellations call
 * onDialogDismissed.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {
    private ConfirmDialogListener listener;

    public static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null.
        if (context instanceof ConfirmDialogListener) {
            listener = (ConfirmDialogListener) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogDismissed(ConfirmDialogFragment.this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(getActivity());
        builder
                .setTitle("ブラウザーもログインしますか？")
                .setMessage("アプリとブラウザーどちらも便利に利用できます。")
                .setCancelable(true)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-up of back is consumed; returning true there stops the
                        // dialog's own cancel, so back reports onCancelled rather than
                        // onDialogDismissed.
                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP) {
                            if (listener != null) {
                                listener.onCancelled(ConfirmDialogFragment.this);
                            }
                            return true;
                        }
                        // Other keys, including the back key-down, keep their default handling.
                        return false;
                    }
                })
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirmed(ConfirmDialogFragment.this);
                        }
                    }
                })
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelled(ConfirmDialogFragment.this);
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops callbacks into an activity the fragment has left.
        if (listener != null) {
            listener = null;
        }
    }

    public interface ConfirmDialogListener {
        void onCancelled(ConfirmDialogFragment dialog);
        void onConfirmed(ConfirmDialogFragment dialog);
        void onDialogDismissed(ConfirmDialogFragment dialog);
    }
}
