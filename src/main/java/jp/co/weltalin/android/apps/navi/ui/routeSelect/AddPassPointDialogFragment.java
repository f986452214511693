/*
 * Builds a title-less dialog with a transparent background, a plus button and a cancel button.
 * Pressing plus calls addPassPoint on the target fragment when that fragment implements
 * AddPassPointListener, and either button then closes the dialog. The target must be set through
 * setTargetFragment before the dialog is shown, or plus only closes it.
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

import jp.co.weltalin.android.apps.navi.R;

/**
 * 経由地を追加ダイアログ
 *
 */
public class AddPassPointDialogFragment extends DialogFragment {

    // 親フラグメントにコールバック用
    public interface AddPassPointListener {
        /**
         * Runs on the target fragment when plus is pressed, just before the dialog is dismissed.
         */
        public void addPassPoint();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // タイトル無
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透過
        // The dim amount runs from 0 (no dimming) to 1 (fully dark), so 0.5f darkens the screen
        // behind the dialog by half.
        dialog.getWindow().setDimAmount(0.5f);
        // テキスト設定等
        dialog.setContentView(R.layout.dialog_add_pass_point);
        // OKボタンのリスナー
        Button button = (Button) dialog.findViewById(R.id.btn_plus);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instanceof is false for a null target, so a missing or non-listener target just
                // closes the dialog without a callback.
                if(getTargetFragment() instanceof AddPassPointListener){
                    ((AddPassPointListener) getTargetFragment()).addPassPoint();
                }
                dismiss();
            }
        });
        // Cancelボタンのリスナー
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }


}
