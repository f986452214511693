/*
 * A compound button that inflates an icon-and-label layout into itself. It reads its icon and text
 * from XML attributes in its own namespace. Touches start press and release animations, and a
 * click plays another animation whose end goes to the listener if one is set.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;

/**
 * 画像ボタンビュー.
 */
public class IconButtonView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener{

	/**
	 * XML namespace that the icon and text attributes are read from.
	 */
	private final static String NS = "http://schemas.android.com/apk/jp.co.weltalin.android.apps.mic.navi";
	private final PressAnimationButton.OnClickAnimationEndListener listener = null;

	public IconButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View root = inflateLayout(context, this);
		bindAttributes(root, attrs);
		setOnClickListener(this);
		setOnTouchListener(this);
	}
/**
	 * タッチ時のアニメーター.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {

		AnimatorSet animator;

		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Up, cancel and outside all load the same animator, so every way a touch can end gets
			// the same animation.
			animator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), 2130837550);
			break;
		case MotionEvent.ACTION_UP:
			animator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), 2130837505);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			animator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), 2130837505);
			break;
		default:
			animator = null;
			break;
		}

		if (animator != null) {
			animator.setTarget(v);
			animator.start();
		}
		// Returning false leaves the event unconsumed, so normal click handling still runs and
		// onClick fires.
		return false;
	}
/**
	 * クリック時のアニメーター.
	 */
	@Override
	public void onClick(View v) {
		playClickAnimation(v);
	}
	private void playClickAnimation(final View view) {
		AnimatorSet animator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), 2130837508);
		animator.setTarget(view);
		animator.start();
		animator.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// When the animation ends, the clicked view goes to the listener, if there is one.
				if (listener != null) {
					listener.onClickAnimationEnd(view);
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}
	private static View inflateLayout(Context context, IconButtonView parent) {
		return LayoutInflater.from(context)
				.inflate(2131493166, parent, true);
	}

	private static void bindAttributes(View root, AttributeSet attrs) {
		ImageView icon = (ImageView)root.findViewById(R.id.icon);
		TextView text = (TextView)root.findViewById(R.id.text);

		// A missing icon attribute falls back to a default resource id.
		icon.setImageResource(attrs.getAttributeResourceValue(NS, "icon", 2131231187));
		String textValue = attrs.getAttributeValue(NS, "text");
		// A value that starts with '@' is a resource reference and is resolved to a string id,
		// with a default fallback. Any other value is shown as it is.
		if ( textValue.charAt(0) == '@' ) {
			text.setText(attrs.getAttributeResourceValue(NS, "text", 2131755986));
		} else {
			text.setText(textValue);
		}
	}

	public void setText( String value ) {
		TextView text = (TextView)findViewById(R.id.text);
		// A null value or a missing text view is ignored, and the current label is kept.
		if( text != null && value != null ){
			text.setText( value );
		}
	}
}
