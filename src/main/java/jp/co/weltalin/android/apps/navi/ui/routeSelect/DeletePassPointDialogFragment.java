/*
 * Builds a title-less dialog with a transparent background and delete and cancel buttons. Delete
 * calls onDeletePassPoint on the target fragment when that fragment implements
 * DeletePassPointListener, and either button closes the dialog. setListener registers the target,
 * and it takes effect only when the listener is also a Fragment.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.apps.navi.R;

/**
 * 経由地を削除ダイアログ
 */
public class DeletePassPointDialogFragment extends DialogFragment {

    // 親フラグメントにコールバック
    public interface DeletePassPointListener {
        /**
         * Runs on the target fragment when delete is pressed, just before the dialog is dismissed.
         */
        public void onDeletePassPoint();
    }

    // フラグメント呼び出し
    private static final int SET_FRAGMENT_REQUEST_CODE = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because Android rejects feature requests once content
        // is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // タイトル無
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透過
        dialog.getWindow().setDimAmount(0.5f);
        // テキスト設定等
        dialog.setContentView(R.layout.dialog_delete_pass_point);
        // OKボタンのリスナー
        Button button = (Button) dialog.findViewById(R.id.btn_delete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or non-listener target fails instanceof, so delete then only closes the
                // dialog.
                if(getTargetFragment() instanceof DeletePassPointListener){
                    ((DeletePassPointListener) getTargetFragment()).onDeletePassPoint();
                }
                dismiss();
            }
        });
        // Cancelボタンのリスナー
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel_1);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * フラグメントをセットする
     */
    public void setListener(DeletePassPointListener frag) {
        // A listener that is not a Fragment is ignored and any earlier target stays in place.
        if (frag instanceof Fragment) {
            Fragment target = (Fragment) frag;
            setTargetFragment(target, SET_FRAGMENT_REQUEST_CODE);
        }
    }


}
