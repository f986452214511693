/*
 * Hosts a platform view inside a FrameLayout placed at left/top by margins. Children are drawn
 * through a matrix, and the view is clipped by paths, both taken from a FlutterMutatorsStack.
 * Touches go to an AndroidTouchProcessor with the view's offset added back. configure must run
 * before drawing, because draw and dispatchDraw read mutatorsStack.
 */
package platformview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import io.flutter.embedding.android.AndroidTouchProcessor;
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorsStack;

public class PlatformViewLayout extends FrameLayout {
  private FlutterMutatorsStack mutatorsStack;
  private int offsetX;
  private int offsetY;
  private float pixelRatio;
  private final AndroidTouchProcessor touchHandler;
  private int lastX;
  private int lastY;

  public PlatformViewLayout(Context context, float pixileRatio, AndroidTouchProcessor touchHandler) {
    super(context, null);
    this.pixelRatio = pixileRatio;
    this.touchHandler = touchHandler;
  }

  private Matrix getPlatformViewMatrix() {
    // Copies the stack's matrix so the scale and translate below leave it unchanged.
    Matrix matrix = new Matrix(mutatorsStack.getFinalMatrix());
    // preScale applies 1/pixelRatio before the stack transform. postTranslate removes
    // offsetX/offsetY, since the margins already move the view there. With an identity stack,
    // pixelRatio 2 and offset (10, 0), child point (100, 0) lands at (40, 0).
    matrix.preScale(1.0F / pixelRatio, 1.0F / pixelRatio);
    matrix.postTranslate(-(float) offsetX, -(float) offsetY);
    return matrix;
  }

  public void configure(
      FlutterMutatorsStack mutatorsStack, int left, int top, int width, int height) {
    this.mutatorsStack = mutatorsStack;
    offsetX = left;
    offsetY = top;

    // Apply the final width, height, and the offset to this view's layout.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
    layoutParams.leftMargin = left;
    layoutParams.topMargin = top;
    this.setLayoutParams(layoutParams);

    // Make sure draw() runs so the clipping paths get applied.
    this.setWillNotDraw(false);
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    canvas.save();
    canvas.concat(getPlatformViewMatrix());
    super.dispatchDraw(canvas);
    canvas.restore();
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.save();
    // Apply clips on the canvas.
    for (Path path : mutatorsStack.getFinalClippingPaths()) {
      // Each path is copied so offsetting it does not alter the stack's path.
      Path pathCopy = new Path(path);
      // Shifts clip paths by the same offset into this view's local coordinates.
      pathCopy.offset(-offsetX, -offsetY);
      canvas.clipPath(pathCopy);
    }
    super.draw(canvas);
    canvas.restore();
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    // Without a touch processor, the normal FrameLayout handling applies.
    if (touchHandler == null) {
      return super.onTouchEvent(event);
    } else {
      Matrix m = new Matrix();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // DOWN records the current offset. MOVE translates by the offset recorded on the
          // previous event and then records the current one. Every other action uses the current
          // offset.
          lastX = offsetX;
          lastY = offsetY;
          m.postTranslate(lastX, lastY);
          break;
        case MotionEvent.ACTION_MOVE:
          m.postTranslate(lastX, lastY);
          lastX = offsetX;
          lastY = offsetY;
          break;
        default:
          m.postTranslate(offsetX, offsetY);
      }
      return touchHandler.onTouchEvent(event, m);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Intercepting every event routes all touches to this view's onTouchEvent instead of its
    // children.
    return true;
  }
}
