/*
 * Stands in for Flutter's io.flutter.plugin.common.BasicMessageChannel (the Flutter engine is not served here).
 */
package io.flutter.plugin.common;

/** A named channel of plain messages over a BinaryMessenger, encoded by a MessageCodec. */
public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message) {
        send(message, null);
    }

    public void send(T message, final Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.reply(codec.decodeMessage(reply)));
    }

    public void setMessageHandler(final MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, callback) -> handler.onMessage(codec.decodeMessage(message),
                        reply -> callback.reply(codec.encodeMessage(reply))));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
