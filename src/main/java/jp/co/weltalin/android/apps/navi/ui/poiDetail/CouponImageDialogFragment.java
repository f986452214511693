/*
 * Shows the coupon image from the "url" argument in a titleless dialog with a transparent
 * background over a half-dimmed screen; HttpImageView fetches the image.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;

public class CouponImageDialogFragment extends DialogFragment {

	public static final String TAG = "coupon_image_dialog";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// 呼び出し元で指定したクーポン画像の URLを取得.
		Bundle args = getArguments();
		// The caller must set arguments with a "url" string, because getArguments() is used
		// without a null check.
		String url = args.getString("url");

		// Dialog のインスタンスを作成.
		Dialog dialog = new Dialog(getActivity());

		// 背景や枠線を非表示にし、半透明にするように設定.
		final Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setDimAmount(0.5f);

		dialog.setContentView(2131493161);

		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(2131493161, null);
		HttpImageView image = (HttpImageView) view.findViewById(R.id.image);
		// Setting the URL shows the placeholder and resets the load flag, so loadImage must follow
		// to start the fetch.
		image.setHttpImageURL(url);
		image.loadImage();
		dialog.setContentView(view);

		return dialog;
	}

}
