package jp.co.weltalin.yconnect.core.ult;

import android.content.Context;
import android.util.Log;

/**
 * Sends the sign-in SDK's event and error log for a client id. The log server is not part of this
 * build: the events go to the device log.
 */
public class UltTracker {

    private static final String TAG = "UltTracker";

    private final String packageName;
    private final String clientId;

    public UltTracker(Context context, String clientId) {
        this.packageName = context.getPackageName();
        this.clientId = clientId;
    }

    public void sendEvent(String category, String action) {
        Log.i(TAG, packageName + " " + clientId + " event " + category + ":" + action);
    }

    public void sendLog(String category, String message) {
        Log.w(TAG, packageName + " " + clientId + " log " + category + ":" + message);
    }
}
