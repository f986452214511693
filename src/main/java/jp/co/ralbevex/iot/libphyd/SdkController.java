/*
 * Public control surface for the SDK: start and stop with flags, readiness and running checks,
 * rate and time queries, config, data directory, listener and destroy. The Listener receives
 * errors and messages as strings, results keyed by ResultDataType, and state and status changes.
 */
package jp.co.ralbevex.iot.libphyd;

import java.util.Map;

public interface SdkController {
     interface Listener {
        void onError(String errorJson);

        void onMessage(String statusJson);

        void onResult(Map<ResultDataType, ApiRequest> map);

        void onStateChanged(boolean success);

        void onStatusChanged(boolean success, boolean isCancel, boolean waitForStop, boolean isSync);
    }

    boolean stop(boolean isCancel, boolean waitForStop, boolean isSync);

    double getRate(int value);

    long getTimeMillis();

    boolean isReady();

    boolean isRunning();

    boolean start(boolean synchronous);

    void setConfig(Config config);

    void setDataDir(String dataDir);

    void setListener(Listener listener);

    void destroy();
}
