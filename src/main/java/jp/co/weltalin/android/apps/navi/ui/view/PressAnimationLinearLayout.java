/*
 * A LinearLayout that acts as one pressable control, with the same touch and click animations as
 * PressAnimationButton. It calls the shared listener interface at the end of each click animation,
 * with no suppression window.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PressAnimationLinearLayout extends LinearLayout implements View.OnTouchListener,
    View.OnClickListener {

  /** クリックアニメーションの終了リスナ */
  private PressAnimationButton.OnClickAnimationEndListener clickAnimationEndListener = null;

  private boolean touchAnimationEnabled = true;

  /**
   * setClickable and setOnClickListener let the layout itself receive taps and route them to
   * onClick. Replacing either listener later drops the animations.
   */
  public PressAnimationLinearLayout(Context context, AttributeSet attrs) {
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

        // The callback gets the view the animation targeted, which is the view passed to onClick.
        if (clickAnimationEndListener != null) {
          clickAnimationEndListener.onClickAnimationEnd(view);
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
    // Down starts the press animator, and up, cancel and outside start the release animator. Other
    // actions leave touch null.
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

    // false keeps the layout's own touch handling active, so a tap still produces onClick.
    return false;


  }


  public void setOnClickAnimationEndListener(
      PressAnimationButton.OnClickAnimationEndListener listener) {
    clickAnimationEndListener = listener;
  }

}
