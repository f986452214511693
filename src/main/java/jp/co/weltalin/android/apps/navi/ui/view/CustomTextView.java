/*
 * A TextView that, except in the layout editor, replaces its typeface with the font loaded from
 * the asset file carnavi.ttf as soon as it is built from XML.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // レイアウトエディタ上ではフォントを読み込まない.
    if (!isInEditMode()) {
      applyCustomFont();
    }
  }

  private void applyCustomFont() {
    Typeface carnaviFont = Typeface.createFromAsset(getContext().getAssets(), "carnavi.ttf");
    setTypeface(carnaviFont);
  }
}
