/*
 * Shows a one-button alert about a failed current-location lookup, using the title and message
 * from the arguments when present and built-in defaults otherwise.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class LocationErrorDialogFragment extends DialogFragment {
    public static String TAG = "location_error";
    public static String TITLE = "title";
    public static String MESSAGE = "message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        String title = "現在地を取得できませんでした";
        // containsKey decides, not a null check, so a key stored with a null value replaces the
        // default with null. Arguments must be set before the dialog is shown.
        if (args.containsKey(TITLE)) {
            title = args.getString(TITLE);
        }

        String message = "現在地付近の検索をすることができません。\n位置情報が取得できる場所に移動して再度お試しください。";
        if (args.containsKey(MESSAGE)) {
            message = args.getString(MESSAGE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", null);

        return builder.create();
    }
}
