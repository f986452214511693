/*
 * A Button that registers itself as its own touch and click listener. It plays a press animation
 * on touch down, a release animation on up, cancel or outside, and a click animation on click.
 * When the click animation ends it calls an optional listener. After
 * setStopClickAnimationEndEvent(true), each call opens a 3-second window in which further calls
 * are skipped. The clickDisabled flag is set in the animation callback and cleared through a
 * Handler after a Timer fires.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class PressAnimationButton extends Button implements View.OnTouchListener,
    View.OnClickListener {

  /** クリックアニメーションの終了リスナ */
  private OnClickAnimationEndListener clickAnimationEndListener = null;

  /**
   * true の場合、終了アクションの実行後 3 秒間は再実行しない
   */
  private boolean stopClickAnimationEnd = false;

  /**
   * onClickAnimationEndの呼び出しを無効化する。
   */
  private boolean clickDisabled = false;


  private boolean touchAnimationEnabled = true;

  /**
   * Because the button is its own listener, a later setOnClickListener or setOnTouchListener call
   * on it replaces the animations.
   */
  public PressAnimationButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
    setOnClickListener(this);
    setOnTouchListener(this);
  }

  /**
   * クリック時のアニメーションを実行する
   */
  private void playClickAnimation(final View view) {

    AnimatorSet clickAnime =
        (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837508);
    clickAnime.setTarget(view);
    clickAnime.start();

    clickAnime.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {

        // Both checks read clickDisabled, so inside the 3-second window neither the listener call
        // nor a new window happens.
        if (clickAnimationEndListener != null && !clickDisabled) {
          clickAnimationEndListener.onClickAnimationEnd(view);
        }
        if (stopClickAnimationEnd && !clickDisabled) {
          // The Timer runs once after 3000 ms on its own thread and cancels itself so that thread
          // can end. It then posts the reset through the Handler, which was created on the thread
          // running this callback, so clickDisabled is cleared on that thread.
          final Timer timer = new Timer();
          final Handler handler = new Handler();
          clickDisabled = true;
          timer.schedule(new TimerTask() {
            public void run() {
              timer.cancel();
              handler.post(new Runnable() {
                public void run() {
                  clickDisabled = false;
                }
              });
            }
          }, 3000); // 3sec

        }

      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }
    });

  }


  @Override
  public void onClick(View v) {
    playClickAnimation(v);
  }

  /**
   * タッチ時のアニメーションを実行する
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {

    if (!touchAnimationEnabled) {
      // 無効化されている時は何もしない。
      return false;
    }

    AnimatorSet touch = null;
    // Only these four actions load an animator. Moves and other actions leave touch null, and
    // nothing starts.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        touch =
            (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837506);
        break;
      }
      case MotionEvent.ACTION_UP: {
        touch = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837505);
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        touch = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837505);
        break;
      }
      case MotionEvent.ACTION_OUTSIDE: {
        touch =
            (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837505);
        break;
      }
    }
    if (touch != null) {
      touch.setTarget(v);
      touch.start();
    }

    // Returning false lets the button's own touch handling run too, so clicks still reach onClick
    // and start the click animation.
    return false;


  }

  public void setOnClickAnimationEndListener(OnClickAnimationEndListener listener) {
    clickAnimationEndListener = listener;
  }

  /**
   *
   * @param value true: onClickAnimationEndの呼び出し後 3 秒間は呼び出さない。
   */
  public void setStopClickAnimationEndEvent(boolean value) {
    stopClickAnimationEnd = value;
  }

  /**
   * Called after the click animation finishes, with the view that the animation targeted.
   */
  public interface OnClickAnimationEndListener {

    public void onClickAnimationEnd(View view);
  }
}
