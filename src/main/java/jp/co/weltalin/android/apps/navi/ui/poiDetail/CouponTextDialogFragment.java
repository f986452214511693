/*
 * Shows the caller's "text" argument in a Holo light AlertDialog titled "使用条件", with a single "確認"
 * button.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.DialogFragment;

public class CouponTextDialogFragment extends DialogFragment {

	public static final String TAG = "coupon_text_dialog";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// 呼び出し元で指定したテキストを取得.
		Bundle args = getArguments();
		String text = args.getString("text");

		// Builder のインスタンスを生成.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));

		// ダイアログ関連の情報を設定.
		builder.setTitle("使用条件");
		builder.setMessage(text);
		// With a null listener, pressing the button only dismisses the dialog.
		builder.setNegativeButton("確認", null);

		// 作成した Builder から AlertDialog を生成.
		return builder.create();
	}

}
