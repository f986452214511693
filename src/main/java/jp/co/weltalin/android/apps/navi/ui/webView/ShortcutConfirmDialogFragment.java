/*
 * Confirmation dialog that, when accepted, asks its target CommonWebViewFragment to create a
 * shortcut. On attach it caches the host MainActivity and the target fragment. If either has
 * another type, attach fails with UnsupportedOperationException, so the caller must set the target
 * fragment before showing the dialog. Both references are dropped on detach.
 */
package jp.co.weltalin.android.apps.navi.ui.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

public class ShortcutConfirmDialogFragment extends DialogFragment {

    private MainActivity mActivity;
    private CommonWebViewFragment mCommonWebViewFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        doOnAttach();
    }

    /**
     * The androidx Context overload also calls this Activity overload, so doOnAttach can run
     * twice; it only reassigns the same two fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        doOnAttach();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the detached dialog keeps no reference to the host activity or the target
        // fragment.
        this.mCommonWebViewFragment = null;
        this.mActivity = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // mActivity is set by doOnAttach, which runs before onCreateDialog in the fragment
        // lifecycle, so the builder has a context here.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.roadway_webview_shortcut_dialog_title);
        builder.setMessage(R.string.roadway_webview_shortcut_dialog_message);
        // The positive button calls createRoadwayWebShortcut; the negative button only dismisses
        // the dialog.
        builder.setPositiveButton(R.string.dialog_ok, (DialogInterface dialogInterface, int which) -> {
            mCommonWebViewFragment.createRoadwayWebShortcut();
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);

        return builder.create();
    }

    private void doOnAttach() {

        // check activity
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            throw new UnsupportedOperationException("expect MainActivity.");
        }
        mActivity = (MainActivity) activity;

        // check fragment
        Fragment fragment = getTargetFragment();
        if(!(fragment instanceof CommonWebViewFragment)) {
            throw new UnsupportedOperationException("expect CommonWebViewFragment.");
        }
        mCommonWebViewFragment = (CommonWebViewFragment) fragment;
    }
}
