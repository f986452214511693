/*
 * Shows a plain alert whose title and message come from the arguments Bundle, with one OK button
 * that only closes it.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SingleButtonDialogFragment extends DialogFragment {

    public static String TITLE = "title";
    public static String MESSAGE = "message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();

        // A missing or null entry yields an empty string. The arguments Bundle itself must be set
        // before the dialog is shown.
        String title   = args.getString(TITLE, "");
        String message = args.getString(MESSAGE, "");

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("OK", null);

        return builder.create();
    }
}
