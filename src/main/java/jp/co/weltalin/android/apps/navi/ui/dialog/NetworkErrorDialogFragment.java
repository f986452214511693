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

        // The inner SimpleDialog is not shown itself: its prebuilt Dialog is returned as this
        // fragment's dialog, so closing it removes this fragment.
        Dialog d = dialog.getDialog();

        // Neither Back nor an outside touch closes it. The fragment applies its own flag to the
        // dialog it gets, so Back is refused through the fragment.
        setCancelable(false);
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
