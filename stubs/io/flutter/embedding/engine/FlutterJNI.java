/*
 * Stands in for Flutter's io.flutter.embedding.engine.FlutterJNI (the Flutter engine is not served
 * here): the bridge to the engine's native code. platform.PlatformHandler only takes one; nothing
 * calls its members.
 */
package io.flutter.embedding.engine;

public class FlutterJNI {
}
