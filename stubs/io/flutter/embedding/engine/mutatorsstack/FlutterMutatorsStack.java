/*
 * Stands in for Flutter's io.flutter.embedding.engine.mutatorsstack.FlutterMutatorsStack (the
 * Flutter engine is not served here): the transforms and clips that Flutter applies to a platform
 * view, composed into one matrix and a list of clip paths, each clip in the coordinates of the
 * transform in force when it was pushed.
 */
package io.flutter.embedding.engine.mutatorsstack;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class FlutterMutatorsStack {
    private final Matrix finalMatrix = new Matrix();
    private final List<Path> finalClippingPaths = new ArrayList<>();

    /** A 4x4 column-major transform, as Flutter sends it; its 2D part is applied. */
    public void pushTransform(float[] values) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{values[0], values[4], values[12], values[1], values[5], values[13], values[3], values[7], values[15]});
        finalMatrix.preConcat(matrix);
    }

    public void pushClipRect(int left, int top, int right, int bottom) {
        Path path = new Path();
        path.addRect(new RectF(left, top, right, bottom), Path.Direction.CCW);
        path.transform(finalMatrix);
        finalClippingPaths.add(path);
    }

    public Matrix getFinalMatrix() {
        return finalMatrix;
    }

    public List<Path> getFinalClippingPaths() {
        return finalClippingPaths;
    }
}
