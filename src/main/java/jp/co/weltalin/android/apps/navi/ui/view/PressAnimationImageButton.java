/*
 * An ImageButton with the same self-registered touch and click animations as PressAnimationButton,
 * and it reuses that class's listener interface. Unlike that class, it calls the listener at the
 * end of every click animation, with no 3-second suppression.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class PressAnimationImageButton extends ImageButton implements View.OnTouchListener,
    View.OnClickListener {

  /** クリックアニメーションの終了リスナ */
  private PressAnimationButton.OnClickAnimationEndListener clickAnimationEndListener = null;

  private boolean touchAnimationEnabled = true;

  /**
   * Registering itself for both events means a later setOnClickListener or setOnTouchListener call
   * replaces the animations.
   */
  public PressAnimationImageButton(Context context, AttributeSet attrs) {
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

        // Runs after each click animation finishes, so the listener sees the tap only once the
        // animation has played out.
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
    // Down loads the press animator, while up, cancel and outside share the release animator. Any
    // other action starts nothing.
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

    // false leaves the event to the button's normal handling, which is what delivers the click to
    // onClick.
    return false;


  }

  public void setOnClickAnimationEndListener(
      PressAnimationButton.OnClickAnimationEndListener listener) {
    clickAnimationEndListener = listener;
  }

}
