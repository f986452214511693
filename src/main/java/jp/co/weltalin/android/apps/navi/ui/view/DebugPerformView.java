/*
 * Shows an approximate frame rate by counting its own onDraw calls. It calls invalidate at the end
 * of every draw, so it keeps redrawing for as long as it is drawn.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 画面描画レートを表示するオーバーレイ描画
 * 非常に重い描画なので計測以外では使わない
 */
public class DebugPerformView extends TextView {
  private long lastFpsTimeMillis = 0;
  private int frameCount = 0;

  public DebugPerformView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    long curTimeMillis = System.currentTimeMillis();
    // Once more than 1000 ms have passed since the last report, the rate is frames per second over
    // that span: 58 frames in 1160 ms gives 50.0. On the first draw lastFpsTimeMillis is 0, so a
    // report of 0.0 comes out at once.
    if (1000 < (curTimeMillis - lastFpsTimeMillis)) {
      final double fps = frameCount * 1000.0 / (curTimeMillis - lastFpsTimeMillis);
      frameCount = 0;
      lastFpsTimeMillis = curTimeMillis;
      // The text is set from a posted Runnable, so it changes after this draw pass rather than
      // during it.
      post(new Runnable() {
        @Override
        public void run() {
          setText(""+fps);

        }
      });
    } else {
      frameCount += 1;

    }
    invalidate();
  }
}
