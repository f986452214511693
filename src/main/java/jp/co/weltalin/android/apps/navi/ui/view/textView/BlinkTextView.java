/*
 * Dims the text to 0.8 alpha five seconds after the last map state change and brings it back to
 * full opacity on each new change, except in free azimuth mode. A DelayThread sleeps and then
 * posts fadeOut to the view's handler. Each restart interrupts the pending thread, so only the
 * newest timer fades the view. The faded flag keeps fadeIn and fadeOut from running twice in a
 * row, and onAnimationEnd pins the final alpha.
 */
package jp.co.weltalin.android.apps.navi.ui.view.textView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.ui.MapStateHub;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

public class BlinkTextView extends BaseTextView implements
		Animation.AnimationListener, Observer{

	/**
	 * True once fadeOut has dimmed the view; both fade methods read it before acting.
	 */
	private boolean faded = false;
	private DelayThread blinkThread = null;
	/**
	 * Bound to the looper of the thread that builds the view, so the timer thread's fadeOut runs
	 * there.
	 */
	private final Handler handler = new Handler();

	public BlinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {

			MapStateHub.getInstance().addObserver(this);
			restartBlink();
		}
	}

	// フェードイン処理
	private void fadeIn(int duration) {
		if (faded) {
			faded = false;
			this.setAlpha(1.0f);
			AlphaAnimation animation = new AlphaAnimation(0.8f, 1.0f);
			animation.setDuration(duration);
			animation.setAnimationListener(this);
			// アニメーション開始
			this.startAnimation(animation);
		}
	}

	// 点滅動作の開始
	private void restartBlink() {
		// フリーモード中は点滅させない
		if (MapFacade.getMapAzimuthMode() != MapAzimuthMode.FREE) {
			// 点滅処理中であれば停止する
			fadeIn(900);

			// Interrupting the old timer makes its sleep throw, so it logs and never posts
			// fadeOut; two changes 3 s apart give one fade, 5 s after the second.
			if (blinkThread != null)
				blinkThread.interrupt();

			// 5秒後にフェードアウトさせる
			blinkThread = new DelayThread(5000);
			blinkThread.start();
		}
	}

	// フェードアウト処理
	private void fadeOut(int duration) {
		if (!faded) {
			faded = true;
			this.setAlpha(1.0f);
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.8f);
			animation.setDuration(duration);
			animation.setAnimationListener(this);
			this.startAnimation(animation);
			blinkThread = null;
		}
	}

	/**
	 * An AlphaAnimation only changes drawing while it runs, so the view's own alpha is set to the
	 * animation's end value before the animation is cleared.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (faded) {
			this.setAlpha(0.8f);
		} else
			this.setAlpha(1.0f);

		// アニメーションを解除する
		this.setAnimation(null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/** 指定時間後に fadeOut を呼び出すスレッド */
	private class DelayThread extends Thread {
		private int delayMillis = 0;

	
		/** コンストラクタ
		 * @param millis delayをミリ秒(1/1000秒)単位で指定する */
		public DelayThread(int millis) {
				delayMillis = millis;
		}

		// 点滅処理の実装
		@Override
		public void run() {
			try {
				// 点滅処理
				Thread.sleep(delayMillis);
				handler.post(new Runnable() {
					public void run() {
						fadeOut(900);
					}
				});

			} catch (InterruptedException e) {
				AppLogger.logException(e);
			}
		}

	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unregisters from the singleton hub so it stops calling restartBlink on this view.
		MapStateHub.getInstance().deleteObserver(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof MapStateHub){
			restartBlink();
		}
	}
}
