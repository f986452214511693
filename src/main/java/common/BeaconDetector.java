package common;

import android.os.AsyncTask;

import jp.co.weltalin.pushpf.util.PushException;

/**
 * Background task of the push SDK that hands its result, or the PushException kept in
 * exception, to a NaviEvent on the main thread.
 */
public abstract class BeaconDetector<P, R> extends AsyncTask<P, Void, R> {
    protected PushException exception;
    private final NaviEvent<R> listener;

    protected BeaconDetector(NaviEvent<R> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(R result) {
        if (listener != null) {
            listener.onComplete(result, exception);
        }
    }
}
