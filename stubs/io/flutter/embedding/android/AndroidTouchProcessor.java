/*
 * Stands in for Flutter's io.flutter.embedding.android.AndroidTouchProcessor (the Flutter engine
 * is not served here): it maps a touch into Flutter's coordinates with the given matrix and hands
 * each pointer to the renderer.
 */
package io.flutter.embedding.android;

import android.graphics.Matrix;
import android.view.MotionEvent;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class AndroidTouchProcessor {
    private final FlutterRenderer renderer;

    public AndroidTouchProcessor(FlutterRenderer renderer, boolean trackMotionEvents) {
        this.renderer = renderer;
    }

    public boolean onTouchEvent(MotionEvent event, Matrix transformMatrix) {
        float[] point = new float[2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            point[0] = event.getX(i);
            point[1] = event.getY(i);
            transformMatrix.mapPoints(point);
            renderer.dispatchPointerDataPacket(point[0], point[1]);
        }
        return true;
    }
}
