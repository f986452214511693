/*
 * Stands in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (the Flutter engine is not
 * served here). It runs no Dart: its BinaryMessenger hands each message sent on a channel to the
 * handler registered for that channel (as the engine hands a Dart message to the app's handler)
 * and passes the handler's reply back to the sender; with no handler the reply is null. Delivery is
 * synchronous, on the sender's thread.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final ConcurrentHashMap<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            throw new IllegalStateException("This DartExecutor has already run an entrypoint.");
        }
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The message as the receiving side sees it: a fresh buffer of the bytes written, read from 0. */
    private static ByteBuffer delivered(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer source = message.duplicate();
        int end = source.position() > 0 ? source.position() : source.limit();
        source.position(0);
        source.limit(end);
        ByteBuffer copy = ByteBuffer.allocateDirect(end);
        copy.put(source);
        copy.flip();
        return copy;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        handler.onMessage(delivered(message), reply -> {
            if (callback != null) {
                callback.reply(delivered(reply));
            }
        });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The engine went away: no handler receives messages any more. */
    public void onDetachedFromJNI() {
        handlers.clear();
    }

    /** The Dart function the engine starts with. */
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }
}
