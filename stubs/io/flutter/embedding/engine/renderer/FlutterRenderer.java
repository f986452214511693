/*
 * Stands in for Flutter's io.flutter.embedding.engine.renderer.FlutterRenderer (the Flutter engine
 * is not served here): the engine side that a render surface is attached to and that receives the
 * screen's pointer data.
 */
package io.flutter.embedding.engine.renderer;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class FlutterRenderer {
    private final List<PointF> pointerData = new ArrayList<>();

    /** Pointer positions in Flutter coordinates, in the order they were dispatched. */
    public void dispatchPointerDataPacket(float x, float y) {
        pointerData.add(new PointF(x, y));
    }

    public List<PointF> getPointerData() {
        return pointerData;
    }
}
