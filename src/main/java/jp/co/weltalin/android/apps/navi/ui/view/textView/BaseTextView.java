/*
 * Base class for the app's text views: outside the layout editor it removes the font's extra top
 * and bottom padding, and it hands subclasses their hosting MainActivity.
 */
package jp.co.weltalin.android.apps.navi.ui.view.textView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.MainActivity;

public abstract class BaseTextView extends TextView {
	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			// フォントの上下にある余白をなくす
			disableFontPadding();
		}
	}

	private void disableFontPadding() {
		this.setIncludeFontPadding(false);
	}

	/**
	 * Returns null whenever the view's context is not a MainActivity, so callers check before use.
	 */
	protected MainActivity getMainActivity() {
		if (getContext() instanceof MainActivity) {
			return (MainActivity) getContext();
		} else {
			return null;
		}
	}
}
