package jp.co.weltalin.yconnect.sso;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * The loading dialog of the sign-in screens: a {@link ProgressDialog2} showing the "Message"
 * argument. {@link SsoProgressHandler} adds and dismisses it.
 */
public class SSODialogFragment extends DialogFragment {

    public static SSODialogFragment newInstance() {
        return new SSODialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        ProgressDialog2 dialog = new ProgressDialog2(requireActivity());
        Bundle args = getArguments();
        if (args != null) {
            dialog.setMessage(args.getString("Message"));
        }
        return dialog;
    }
}
