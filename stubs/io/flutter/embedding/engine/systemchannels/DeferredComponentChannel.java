/*
 * Stands in for Flutter's io.flutter.embedding.engine.systemchannels.DeferredComponentChannel (the
 * Flutter engine is not served here): the system channel over which Dart asks for deferred
 * components. platform.PlatformHandler (Flutter's deferred-component manager) is given one; nothing
 * calls its members.
 */
package io.flutter.embedding.engine.systemchannels;

public class DeferredComponentChannel {
}
