package jp.co.ralbevex.iot.libphyd;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers and the vendors whose drives this build of the SDK keeps.
 */
final class IoUtils {
    private IoUtils() {
    }

    /**
     * Closes the stream, if any, and drops an IOException from close.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The SDK is built with both vendors' contracts (SdkManager.ContractType holds both), so
     * leftover drives of either are kept or cleared by their contract state.
     */
    static boolean isSonyAvailable() {
        return true;
    }

    static boolean isYahooAvailable() {
        return true;
    }
}
