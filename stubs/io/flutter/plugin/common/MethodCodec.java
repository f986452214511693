/*
 * Stands in for Flutter's io.flutter.plugin.common.MethodCodec (the Flutter engine is not served here).
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MethodCodec {
    ByteBuffer encodeMethodCall(MethodCall methodCall);

    MethodCall decodeMethodCall(ByteBuffer methodCall);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    Object decodeEnvelope(ByteBuffer envelope);
}
