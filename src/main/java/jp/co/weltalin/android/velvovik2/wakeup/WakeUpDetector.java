package jp.co.weltalin.android.velvovik2.wakeup;

import java.nio.ByteBuffer;

/**
 * detect takes a ByteBuffer and returns a WakeUpResult, and getConfig returns the
 * WakeUpConfig.
 */
public interface WakeUpDetector {

    void start();

    WakeUpResult detect(ByteBuffer byteBuffer);

    WakeUpConfig getConfig();

    void release();
}
