package jp.co.weltalin.android.velvovik2.wakeup;

import java.nio.ByteBuffer;

/**
 * openRecognizer takes a ByteBuffer and returns a WakeUpResult, and getCallback returns the
 * WakeUpConfig.
 */
public interface WakeUpDetector {

    void start();

    WakeUpResult openRecognizer(ByteBuffer byteBuffer);

    WakeUpConfig getCallback();

    void release();
}
