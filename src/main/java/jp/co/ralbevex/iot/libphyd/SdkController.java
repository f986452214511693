package jp.co.ralbevex.iot.libphyd;

import java.util.Map;

public interface SdkController {
     /**
      * Callbacks deliver errors and messages as strings and results as a map keyed by
      * ResultDataType.
      */
     interface Listener {
        void onError(String str);

        void onMessage(String str);

        void onResult(Map<ResultDataType, ApiRequest> map);

        void onStateChanged(boolean z);

        void onStatusChanged(boolean z, boolean z2, boolean z3, boolean z4);
    }

    boolean checkCanStart(boolean z, boolean z2, boolean z3);

    double getRate(int value);

    long getTimeMillis();

    boolean isReady();

    boolean isRunning();

    boolean setEnabled(boolean z);

    void setConfig(Config config);

    void setDataDir(String str);

    void setListener(Listener listener);

    void start2();
}
