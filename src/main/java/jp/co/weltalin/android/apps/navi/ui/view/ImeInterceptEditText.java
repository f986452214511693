/*
 * An EditText that passes each key event reaching it before the input method to an optional
 * listener. The listener's return value decides whether the event is consumed there.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class ImeInterceptEditText extends EditText {

  /**
   * backキーが押されたかを判別したい場合は onKeyPreImeでチェックする
   */
  private View.OnKeyListener keyPreImeListener = null;

  public ImeInterceptEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // With no listener the method returns false, so the event goes on to the input method as
    // usual.
    if (keyPreImeListener != null) {
      return keyPreImeListener.onKey(this, keyCode, event);
    }
    return false;
  }

  public void setOnBackKeyPreImeListener(View.OnKeyListener listener) {
    keyPreImeListener = listener;
  }

}
