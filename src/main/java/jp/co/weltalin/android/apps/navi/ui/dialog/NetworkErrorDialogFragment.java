package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;

/**
 * Retry dialog built on SimpleDialog. The listener receives a positive or negative result with
 * this fragment's tag.
 */
public class NetworkErrorDialogFragment extends DialogFragment {
    private DialogResultListener mListener = null;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SimpleDialog dialog = new SimpleDialog(getActivity());

        final String currentTag = getTag();

        dialog.setDialogBase(
                1,
                R.string.nyi_dialog_title,
                R.string.want_route_retry_msg,
                R.string.want_route_retry_success,
                (View v) -> {
                    // These handlers do not call dismiss themselves.
                    if(null != mListener){
                        mListener.onPositiveClick(currentTag);
                    }
                },
                (View v) -> {
                    if(null != mListener){
                        mListener.onNegativeClick(currentTag);
                    }
                }
        );

        String comment = getResources().getString(R.string.comment_connect_error_base);

        dialog.addComment(comment);

        // The inner SimpleDialog is shown through the activity's fragment manager first. Its
        // Dialog is fetched only afterwards and returned as this fragment's dialog.
        dialog.show(getActivity().getSupportFragmentManager(), null);

        Dialog d = dialog.getDialog();

        // Both flags are applied to the fetched Dialog, so neither Back nor an outside touch
        // closes it.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    public void removeDialogListener(){
        mListener = null;
    }

    public void setDialogListener(DialogResultListener listener){
        mListener = listener;
    }
}
