package common;

import android.os.AsyncTask;

import jp.co.weltalin.pushpf.util.PushException;

/**
 * Background task of the push SDK that hands the PushException kept in exception (null on
 * success) to a BeaconCallback on the main thread.
 */
public abstract class NetworkUtils<P, R> extends AsyncTask<P, Void, R> {
    protected PushException exception;
    private final BeaconCallback listener;

    protected NetworkUtils(BeaconCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(R result) {
        if (listener != null) {
            listener.onComplete(exception);
        }
    }
}
