/*
 * Stands in for Flutter's io.flutter.embedding.engine.FlutterEngine (the Flutter engine is not
 * served here): it holds the DartExecutor whose messenger carries the app's channels, and drops
 * their handlers when destroyed.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private boolean destroyed;

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        destroyed = true;
        dartExecutor.onDetachedFromJNI();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
