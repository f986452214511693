/*
 * Declares int-keyed operations taking and returning String data, plus methods that receive a
 * FlutterJNI and a DeferredComponentChannel from the Flutter embedding.
 */
package platform;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.systemchannels.DeferredComponentChannel;

public interface PlatformHandler {
    void clear();
    void put(int key, String data);
    String get(int key, String fallback);
    boolean contains(int key, String matcher);
    void attach(FlutterJNI jni);
    void setChannel(DeferredComponentChannel channel);
}
