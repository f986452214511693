/*
 * Title text view whose background and text color follow the map's day or night scheme. It styles
 * itself from MapFacade when attached and registers as a color-scheme observer. Scheme changes
 * reported to update are applied through a Handler post, and the view unregisters when detached.
 */
package jp.co.weltalin.android.apps.navi.ui.naviTollRoadOnSkewer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;
import jp.co.weltalin.android.apps.navi.ui.view.textView.BaseTextView;

public class SkewerTitleTextView extends BaseTextView implements Observer {
	public SkewerTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Uses the looper of the thread that constructed the view, because no looper is given.
	 */
	Handler handler = new Handler();
	@Override
	protected void onAttachedToWindow() {
		// Edit mode skips both styling and registration, since MapFacade is not used in the
		// preview.
		if (!isInEditMode()) {
			if (MapFacade.isNightMap()) {
				setBackgroundResource(R.drawable.skewer_title_night);
				setTextColor(this.getResources().getColor(R.color.skewer_text_night));
			} else {
				setBackgroundResource(R.drawable.skewer_title_day);
				setTextColor(this.getResources().getColor(R.color.skewer_text_day));
			}
			MapFacade.addColorSchemeObservable(this);
		}
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		MapFacade.deleteColorSchemeObservable(this);
		super.onDetachedFromWindow();
	}
	@Override
	public void update(Observable observable, Object data) {
		// Only ColorSchemeController notifications count; NIGHT picks the night style and every
		// other scheme picks the day style, each applied through a post so view changes run on the
		// handler's thread.
		if (observable instanceof ColorSchemeController) {
			if (((ColorSchemeController)observable).getScheme() == ColorScheme.NIGHT) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						setBackgroundResource(R.drawable.skewer_title_night);
						setTextColor(SkewerTitleTextView.this.getResources().getColor(R.color.skewer_text_night));
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						setBackgroundResource(R.drawable.skewer_title_day);
						setTextColor(SkewerTitleTextView.this.getResources().getColor(R.color.skewer_text_day));
					}
				});
			}
		}
	}

}
