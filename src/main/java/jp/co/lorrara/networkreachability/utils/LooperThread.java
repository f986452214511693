/*
 * A named background thread whose handler logs each message's what code and consumes it.
 */
package jp.co.lorrara.networkreachability.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class LooperThread extends HandlerThread {

    public static final String TAG = LooperThread.class.getSimpleName();

    public Handler handler;


    public LooperThread() {
        super(TAG);
    }

    /**
     * Call only after start(). Before that, getLooper() returns null and the Handler cannot be
     * built.
     */
    public void setupHandler() {

        handler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                DebugLog.debug(TAG, "processing " + msg.what);
                return true;
            }
        });

    }


}
