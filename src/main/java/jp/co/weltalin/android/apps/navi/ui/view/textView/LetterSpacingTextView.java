/*
 * Widens the gaps between characters by putting a no-break space between each pair and scaling
 * those spaces horizontally by (letterSpacing + 1) / 10. The unspaced text and the spacing value
 * live in fields and are returned by the getters. Each setter rebuilds the displayed spannable
 * from both.
 */
package jp.co.weltalin.android.apps.navi.ui.view.textView;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

public class LetterSpacingTextView extends BaseTextView {

	private float letterSpacing;
	private CharSequence text;

	public LetterSpacingTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	private void applyLetterSpacing() {
		// With no stored text, the displayed text is left as it is.
		if (text == null) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			builder.append(text.charAt(i));
			if (i + 1 < text.length()) {
				builder.append("\u00A0");
			}
		}

		SpannableString finalText = new SpannableString(builder.toString());
		if (builder.toString().length() > 1) {
			for (int i = 1; i < builder.toString().length(); i += 2) {
				finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i,
						i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// Calls super directly, because this class's setText would replace the stored text with
		// the spaced copy.
		super.setText(finalText, BufferType.SPANNABLE);
	}

	@Override
	public float getLetterSpacing() {
		return letterSpacing;
	}

	/**
	 * Returns the stored text without the inserted spaces.
	 */
	@Override
	public CharSequence getText() {
		return text;
	}

	@Override
	public void setLetterSpacing(float letterSpacing) {
		this.letterSpacing = letterSpacing;
		applyLetterSpacing();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		this.text = text;
		applyLetterSpacing();
	}

}
